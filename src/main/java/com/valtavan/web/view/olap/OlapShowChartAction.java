/*
 * Toggles whether the OLAP model stored in the session under the olapId parameter shows a chart,
 * then writes the HTML from OlapAction.generateHtml as the response. A missing model raises the
 * timeout message. Any failure is written into the body as "error:" and the message rather than as
 * an HTTP error status.
 */
package com.valtavan.web.view.olap;

import com.valtavan.common.ArgumentTokenizer;
import com.valtavan.common.Logger;
import com.valtavan.olap.model.CubeModel;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class OlapShowChartAction{
	public void service(HttpServletRequest request, HttpServletResponse response) {
		PrintWriter pw = null;
		int operationId = new Double(Math.random()*1000).intValue();
		Logger.info("ID:"+operationId+";  "+"操作:开始设置交叉分析样式;");
		try {
			// The request encoding has to be set before any parameter is read for it to take
			// effect.
			request.setCharacterEncoding("UTF-8");
			response.setContentType("text/html;charset=UTF-8");
			pw = response.getWriter();
			String olapId = request.getParameter("olapId");
			CubeModel model = (CubeModel) request.getSession().getAttribute(olapId);
			if (model == null) {
				throw new Exception(OlapMsg.getMessage(request, "timeout"));		
			}
			// Each request flips the flag, so two identical requests restore the original state.
			model.getConfig().setShowChart(!model.getConfig().isShowChart());
			model.setConfig(model.getConfig());
			
			pw.println(OlapAction.generateHtml(request, model));
		} catch (Throwable t) {
			Logger.debug(t.getMessage(), t); 
			if (pw != null) {
				pw.println("error:\n" + t.getMessage());	
			}
		} finally{
			Logger.info("ID:"+operationId+";  "+"操作:结束设置交叉分析样式;");
			try {
				if (pw != null) {
					pw.close();
				}
			} catch (Exception e2) {
			}
		}
	}

	/**
	 * Splits s at delim with ArgumentTokenizer into an array sized by countTokens.
	 */
	private String[] splitArgs(String s, char delim) {
		ArgumentTokenizer at = new ArgumentTokenizer(s, delim);
		String[] sa = new String[at.countTokens()];
		for (int i = 0; i < sa.length; ++i) {
			sa[i] = at.nextToken();
		}
		return sa;
	}
}
