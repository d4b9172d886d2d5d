/*
 * Streams a .js resource found on the class path to the response as UTF-8 JavaScript, and answers
 * 404 when the name is refused or no resource exists.
 */
package com.valtavan.web.view;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 输出类路径上的页面脚本：参数file为脚本的类路径名，如/com/raq/web/view/common.js，
 * 只输出.js文件
 */
public class ReadJavascript {

	public void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String file = request.getParameter("file");
		// Names that are missing, do not end in .js, or contain .. anywhere are refused, so
		// a/../b.js is rejected.
		if (file == null || !file.endsWith(".js") || file.indexOf("..") >= 0) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		if (file.startsWith("/")) file = file.substring(1);
		// 用Web应用的类加载器找，JDK 9以后系统类的getResourceAsStream找不到应用的资源
		InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream(file);
		if (is == null) is = ReadJavascript.class.getClassLoader().getResourceAsStream(file);
		if (is == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		response.setContentType("text/javascript;charset=UTF-8");
		OutputStream out = response.getOutputStream();
		try {
			byte[] buf = new byte[8192];
			for (int n; (n = is.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			out.flush();
		} finally {
			is.close();
		}
	}
}
