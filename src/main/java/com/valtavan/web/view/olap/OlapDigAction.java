/*
 * Writes the detail records behind a value cell as a page. The handler does the session lookup and
 * error reporting itself instead of extending OlapAction. The cell is found through
 * OlapAction.getCell, and its analyze value and nodes are passed to HtmlOlapDig, which writes
 * straight to the response.
 */
package com.valtavan.web.view.olap;

import com.valtavan.common.Logger;
import com.valtavan.olap.model.AnalyzeValue;
import com.valtavan.olap.model.CubeCell;
import com.valtavan.olap.model.CubeModel;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 钻取明细：参数cid为值格的格名，输出该格所汇总的明细记录的页面；
 * 超过五万条时只显示前面的，showAll=1时显示全部
 */
public class OlapDigAction {

	public void service(HttpServletRequest request, HttpServletResponse response) {
		PrintWriter pw = null;
		int operationId = new Double(Math.random() * 1000).intValue();
		Logger.info("ID:" + operationId + ";  操作:开始钻取交叉分析明细;");
		try {
			request.setCharacterEncoding("UTF-8");
			response.setContentType("text/html;charset=UTF-8");
			pw = response.getWriter();
			String olapId = request.getParameter("olapId");
			CubeModel model = (CubeModel) request.getSession().getAttribute(olapId);
			if (model == null) {
				throw new Exception(OlapMsg.getMessage(request, "timeout"));
			}
			CubeCell cc = OlapAction.getCell(request, model);
			AnalyzeValue av = cc.getAnalyze();
			// Only a cell with an analyze value has details to show; any other cell fails with its
			// cid as the message.
			if (av == null) {
				throw new Exception("cell " + request.getParameter("cid"));
			}
			HtmlOlapDig dig = new HtmlOlapDig(model, cc.getHNode(), cc.getVNode(),
					av.getParent().getParent().getField(), av.getParent().getName());
			dig.setWriter(pw);
			// The link calls this action again for the same cell with showAll=1; olapId and cid
			// are URL-encoded so that special characters survive in the query.
			String showAllUrl = request.getContextPath() + "/DMServlet?action=17&olapId="
					+ java.net.URLEncoder.encode(olapId, "UTF-8") + "&cid="
					+ java.net.URLEncoder.encode(request.getParameter("cid"), "UTF-8")
					+ "&showAll=1";
			// Only the exact value "1" shows everything; any other value or a missing showAll
			// gives the limited list.
			dig.generateHtml(request, "1".equals(request.getParameter("showAll")), showAllUrl);
		} catch (Throwable t) {
			Logger.debug(t.getMessage(), t);
			if (pw != null) {
				pw.println("error:\n" + OlapAction.escapeHtml(t.getMessage() == null ? t.toString() : t.getMessage()));
			}
		} finally {
			Logger.info("ID:" + operationId + ";  操作:结束钻取交叉分析明细;");
			if (pw != null) {
				pw.close();
			}
		}
	}
}
