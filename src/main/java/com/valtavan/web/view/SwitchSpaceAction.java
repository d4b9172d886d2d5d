/*
 * Opens or closes the named space for the current request and reports the outcome in the body as
 * ok, or as error: followed by the escaped exception message.
 */
package com.valtavan.web.view;

import com.valtavan.common.Logger;
import com.valtavan.web.view.web.SessionContext;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 打开或关闭登录用户的语义空间：参数spaceName为空间名，close=1时关闭，否则从远程数据管理服务打开；
 * 成功时输出ok，出错时输出"error:\n"加错误信息
 */
public class SwitchSpaceAction {

	public void service(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// The content type and its charset are set before getWriter, because a charset set
		// afterwards no longer applies to the writer.
		response.setContentType("text/html;charset=UTF-8");
		PrintWriter out = response.getWriter();
		String spaceName = request.getParameter("spaceName");
		try {
			if ("1".equals(request.getParameter("close"))) {
				SessionContext.closeSpace(request, spaceName);
			} else {
				SessionContext.openSpace(request, spaceName);
			}
			out.print("ok");
		} catch (Exception e) {
			Logger.warn(e.getMessage(), e);
			out.print("error:\n" + DMServlet.escapeHtml(e.getMessage()));
		}
		out.flush();
	}
}
