/*
 * Serves a stored byte payload once and then removes it from GraphPool, so repeating a request, or
 * sending an unknown or missing id, gets 404. A graphId parameter is served as JPEG. Otherwise a
 * flashId is used, served as UTF-8 HTML when isdm is present and as XML when it is not. Exceptions
 * are only printed, and the stream is closed in finally.
 */
package com.valtavan.web.view.web;

import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GraphServlet {

	public void service(HttpServletRequest req, HttpServletResponse res) {
		OutputStream out = null;
		InputStream in = null;
		try {
			boolean isGraph = true;
			boolean isDm = false;
			
			String flashid = req.getParameter("graphId");
			byte[] cxt = null;
			if (flashid != null) {
				cxt = GraphPool.get(flashid);
				GraphPool.remove(flashid);
			} else {
				flashid = req.getParameter("flashId");
				// Only the presence of isdm counts; any value, even an empty one, selects HTML.
				isDm = req.getParameter("isdm") == null ? false : true;
				if (flashid != null) {
					cxt = GraphPool.get(flashid);
					GraphPool.remove(flashid);
				}
				isGraph = false;
			}
			
			if (cxt == null) {
				res.sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
			
			if (isGraph) {
				res.setContentType("image/jpeg");
			} else if (isDm){
				res.setContentType("text/html; charset=UTF-8");
			} else {
				res.setContentType("text/xml");
			}
			
			out = res.getOutputStream();
			out.write(cxt);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (Exception ex) {
			}
		}
	}
}
