package com.ixrotor.show.utils;

import org.json.JSONObject;

/**
 * 分析展现的公共方法
 */
public class CommonUtils {

	/**
	 * 响应信息：{"state":出错时500否则200,"message":信息}，与servlet出错时的返回格式相同
	 *
	 * @param isError 是否出错
	 * @param message 信息
	 */
	public static String getRespMess(boolean isError, String message) {
		JSONObject jo = new JSONObject();
		jo.put("state", isError ? 500 : 200);
		jo.put("message", message);
		return jo.toString();
	}
}
