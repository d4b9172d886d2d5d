/*
 * Login-free sample endpoint: GET is routed to POST, which dispatches on the integer action
 * parameter and writes a fixed or empty text body. Action 0 decodes reportName and loads the
 * report definition, action 1 returns the list data, and action 2 decodes the pushed report and
 * its name. Decoded values are only printed to standard output.
 */
package com.ixrotor.utils;

import com.ixrotor.appalone.AloneUtils;
import com.ixrotor.common.util.Base64Util;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 免登陆Servlet 示例,只是把解析的参数直接打印,
 * 实际使用时可以在这个Servlet上进行二次开发.
 *
 */
public class CustomerServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	
	//-- 推送相关
	private static final int ACTION_PUSH_DATA = 0; 	//-- 返回推送界面使用的数据
	private static final int ACTION_LIST_DATA = 1; 	//-- 返回列表数据
	private static final int ACTION_PUSH_REPORT = 2; //-- 接收到推送报表的消息

	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {

		resp.setContentType("text/html;charset=UTF-8");
		// -- 获取参数
		int action;
		try {
			// A missing or non-numeric action gets 400 Bad Request and nothing else runs.
			action = Integer.parseInt(req.getParameter("action"));
		} catch (NumberFormatException e) {
			resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}
 		String reportID = AloneUtils.getUniqueID(req, "reportID");

		System.out.println("reportID=" + reportID);
		// -- 推送相关操作
		if (action == ACTION_PUSH_DATA) { // --- 推送相关
			String reportName = com.ixrotor.common.util.Base64Util.Base64Decode("reportName", req);
			try{
				// Failures loading the report definition are printed, and the fixed reply is still
				// sent.
				AloneUtils.getReportDefine(req);
			}catch(Exception e){
				e.printStackTrace();
			}
			System.out.println("reportID=" + reportName);// -- 这里只是进行简单的打印输出，二次开发时，可以自行取消打印，取自己需要的参数
			writeResponse(resp, "返回给推送界面使用的数据.");
		} else if (action == ACTION_LIST_DATA) {// 列出所有数据
			String result = "";
			result = getListData();
			writeResponse(resp, result);
		} else if(action == ACTION_PUSH_REPORT) { // --- 接收到推送的报表 
			String pushReportStr = com.ixrotor.common.util.Base64Util.Base64Decode("pushReportStr", req);
			String reportName = com.ixrotor.common.util.Base64Util.Base64Decode("reportName", req); // -- 报表文件名
			System.out.println("reportName=" + reportName);
			System.out.println("pushReportStr=" + pushReportStr);
			writeResponse(resp, "返回推送结果，前台将会直接弹出.");
		}else {
			// Any other action throws AssertionError only when assertions are enabled; otherwise
			// the response body is left empty.
			assert false;
		}
	}

	/**
	 * 返回列表数据，当前为空字符串，供二次开发时填充。
	 * 
	 */
	public static String getListData() {
		return "";
	}

	/**
	 * here call doPost
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		doPost(req, resp);
	}

	private void writeResponse(HttpServletResponse resp, String seryData) throws IOException{
		PrintWriter out = resp.getWriter();
		out.print(seryData);
		out.flush();
		// Closing the writer ends the response, so this must be the last write for the request.
		out.close();
	}

}
