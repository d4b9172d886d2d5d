/*
 * Deletes one resource per call through DefaultResourceService, then writes a debug log entry
 * naming the logged-in user, who is read from the session attribute sys_UserInfo.
 */
package com.fendavik.resource;

import com.fendavik.exception.FendavikException;
import com.fendavik.resource.service.DefaultResourceService;
import com.ixbeto.mis2.access.UserInfo;
import com.ixrotor.common.log.GEZLoggerManager;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 处理一次请求中的资源操作，操作记入运行日志（带请求的登录用户）
 */
public class ResourceService {

	private HttpServletRequest request;

	public ResourceService(HttpServletRequest request, HttpServletResponse response) {
		this.request = request;
	}

	/**
	 * 删除资源，返回 {"id":资源id,"result":删除的资源数}
	 */
	public String removeResource(int resId) throws FendavikException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", resId);
		String result = new DefaultResourceService().remove(params);
		// A failed removal throws before this point, so only completed removals are logged.
		// getSession(false) never creates a session just for logging; with no session or no user,
		// the logged user id is empty.
		HttpSession session = request.getSession(false);
		UserInfo ui = session == null ? null : (UserInfo) session.getAttribute("sys_UserInfo");
		GEZLoggerManager.log("resource_module_entry", GEZLoggerManager.LOGLEVEL_DEBUG,
				"删除资源" + resId + "，用户：" + (ui == null ? "" : ui.getUserId()));
		return result;
	}
}
