/*
 * Base class of the cross-analysis page actions. service finds the CubeModel stored in the session
 * under the olapId parameter and runs the subclass's execute while holding the model's lock. It
 * then writes either the text that execute returns or a freshly generated table. Any failure is
 * logged and answered with "error:\n" plus the escaped message. The static helpers are shared by
 * the subclasses: they look up the cell named by cid, regenerate the table and keep the undo
 * history. In that history, index 0 of historys is the newest state and currHistory counts how
 * many steps have been undone.
 */
package com.valtavan.web.view.olap;

import com.valtavan.common.Logger;
import com.valtavan.olap.model.CubeCell;
import com.valtavan.olap.model.CubeModel;
import com.valtavan.olap.model.TopHistory;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 交叉分析页面的操作：按olapId从会话中取交叉分析模型，做完操作后输出重新生成的表格，
 * 出错时输出"error:\n"加错误信息
 */
abstract class OlapAction {

	/**
	 * 执行操作
	 * @return 要输出的内容，为null时输出重新生成的表格
	 */
	protected abstract String execute(HttpServletRequest request, CubeModel model) throws Throwable;

	/**
	 * 操作的名称，用于日志
	 */
	protected abstract String getName();

	public void service(HttpServletRequest request, HttpServletResponse response) {
		PrintWriter pw = null;
		int operationId = new Double(Math.random() * 1000).intValue();
		Logger.info("ID:" + operationId + ";  操作:开始" + getName() + ";");
		try {
			request.setCharacterEncoding("UTF-8");
			response.setContentType("text/html;charset=UTF-8");
			pw = response.getWriter();
			// When the session has expired or olapId names no model, the lookup yields null and
			// the page gets the localized timeout message.
			CubeModel model = (CubeModel) request.getSession().getAttribute(request.getParameter("olapId"));
			if (model == null) {
				throw new Exception(OlapMsg.getMessage(request, "timeout"));
			}
			String html;
			// Locking the model runs concurrent requests on the same analysis one after another,
			// so a change and the regeneration that follows it are not interleaved.
			synchronized (model) {
				html = execute(request, model);
				if (html == null) html = generateHtml(request, model);
			}
			pw.println(html);
		} catch (Throwable t) {
			Logger.debug(t.getMessage(), t);
			if (pw != null) {
				// The "error:\n" prefix lets the page tell a failure from table HTML; a throwable
				// without a message falls back to its toString.
				pw.println("error:\n" + escapeHtml(t.getMessage() == null ? t.toString() : t.getMessage()));
			}
		} finally {
			Logger.info("ID:" + operationId + ";  操作:结束" + getName() + ";");
			if (pw != null) {
				pw.close();
			}
		}
	}

	/**
	 * 重新生成表格，needFixedHeader为no时生成单表格式
	 */
	static String generateHtml(HttpServletRequest request, CubeModel model) throws Exception {
		HtmlOlap olap = new HtmlOlap(model);
		if ("no".equals(request.getParameter("needFixedHeader"))) {
			return olap.generateHtmlAsOneTable(request);
		}
		return olap.generateHtml(request);
	}

	/**
	 * 取参数cid所指的单元格
	 */
	static CubeCell getCell(HttpServletRequest request, CubeModel model) throws Exception {
		CubeCell cc = model.getDisplayCellSet().getCell(request.getParameter("cid"));
		if (cc == null) {
			throw new Exception("cell " + request.getParameter("cid"));
		}
		return cc;
	}

	/**
	 * 记下改变后的维状态：撤销过的步骤不再能重做，新状态成为当前状态
	 */
	static void addHistory(CubeModel model) {
		// Drops the undone states from the front, then puts the new state on top; for example,
		// [S3,S2,S1] with currHistory 1 becomes [N,S2,S1] with currHistory 0, so S3 can no longer
		// be redone.
		for (int i = 0; i < model.currHistory && !model.historys.isEmpty(); i++) {
			model.historys.remove(0);
		}
		model.historys.add(0, new TopHistory(model.getConfig()));
		model.currHistory = 0;
	}

	/**
	 * Escapes the five characters that are special in HTML text and attributes, one at a time,
	 * leaving all other characters unchanged.
	 */
	static String escapeHtml(String s) {
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
