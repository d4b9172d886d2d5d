/*
 * Applies style changes to one cell of a cube model kept in the HTTP session, then writes the
 * whole model back as re-rendered HTML. The model is found by olapId and the cell by cid.
 * styleAction picks a single property to set from value; with no styleAction, value carries every
 * property at once. Any failure, including an expired model, is answered with an "error:" line
 * instead of HTML.
 */
package com.valtavan.web.view.olap;

import com.valtavan.common.ArgumentTokenizer;
import com.valtavan.common.Logger;
import com.valtavan.common.Unescape;
import com.valtavan.olap.model.CubeCell;
import com.valtavan.olap.model.CubeModel;

import java.awt.Color;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class OlapStyleAction {

	public OlapStyleAction() {
	}

	public void service(HttpServletRequest request,HttpServletResponse response) {
		PrintWriter pw = null;
		// Random tag from 0 to 999 that pairs this request's start and end log lines; it is not
		// unique across concurrent requests.
		int operationId = new Double(Math.random() * 1000).intValue();
		Logger.info("ID:" + operationId + ";  操作:开始设置交叉分析样式;");
		try {
			request.setCharacterEncoding("UTF-8");
			response.setContentType("text/html;charset=UTF-8");
			pw = response.getWriter();
			String olapId = request.getParameter("olapId");
			CubeModel model = (CubeModel) request.getSession().getAttribute(
					olapId);
			// A null model means the session attribute is gone, and the reply uses the message
			// found under the timeout key.
			if (model == null)
				throw new Exception(OlapMsg.getMessage(request, "timeout"));
			CubeCell cc = model.getDisplayCellSet().getCell(request
					.getParameter("cid"));
			String styleAction = request.getParameter("styleAction");
			// With no styleAction, value is unescaped and split on '|' into ten fields read in
			// fixed order: font, size, fore colour, bold, italic, underline, alignment, format,
			// zoom and back colour, e.g. Arial|12|ff0000|1|0|0|2|null|1.5|ffffff. Tokens are read
			// by position, so changing the order shifts every later field.
			if (styleAction == null) {
				ArgumentTokenizer at = new ArgumentTokenizer(Unescape
						.getRequestParam(request, "value"), '|');
				String name = at.nextToken();
				cc.setFontName(name);
				short size = Short.parseShort(at.nextToken());
				cc.setFontSize(size);
				String curr = at.nextToken();
				// Colours are hex RRGGBB: ff8000 gives red 255, green 128 and blue 0. A shorter
				// string throws, and the request ends in the error reply.
				int red = Integer.parseInt(curr.substring(0, 2), 16);
				int green = Integer.parseInt(curr.substring(2, 4), 16);
				int blue = Integer.parseInt(curr.substring(4), 16);
				cc.setForeColor(new Color(red, green, blue));
				// A flag is true only for the exact token "1".
				cc.setBold("1".equals(at.nextToken()));
				cc.setItalic("1".equals(at.nextToken()));
				cc.setUnderline("1".equals(at.nextToken()));
				byte align = Byte.parseByte(at.nextToken());
				cc.setHAlign(align);
				curr = at.nextToken();
				// The literal text null clears the format instead of storing the word.
				curr = curr.equals("null") ? null : curr;
				cc.setFormat(curr);
				// A missing or unparsable zoom falls back to 1 without failing, so the background
				// colour after it is still applied.
				try {
					float zoom=Float.parseFloat(at.nextToken());
					cc.setZoom(zoom);
				}catch(Exception e){
					cc.setZoom(1);
				}
				curr = at.nextToken();
				red = Integer.parseInt(curr.substring(0, 2), 16);
				green = Integer.parseInt(curr.substring(2, 4), 16);
				blue = Integer.parseInt(curr.substring(4), 16);
				cc.setBackColor(new Color(red, green, blue));
			} else if ("font".equals(styleAction)) {
				String name = request.getParameter("value");
				cc.setFontName(name);
			} else if ("fontSize".equals(styleAction)) {
				short size = Short.parseShort(request.getParameter("value"));
				cc.setFontSize(size);
			} else if ("foreColor".equals(styleAction)) {
				String curr = request.getParameter("value");
				int red = Integer.parseInt(curr.substring(0, 2), 16);
				int green = Integer.parseInt(curr.substring(2, 4), 16);
				int blue = Integer.parseInt(curr.substring(4), 16);
				cc.setForeColor(new Color(red, green, blue));
			} else if ("backColor".equals(styleAction)) {
				String curr = request.getParameter("value");
				int red = Integer.parseInt(curr.substring(0, 2), 16);
				int green = Integer.parseInt(curr.substring(2, 4), 16);
				int blue = Integer.parseInt(curr.substring(4), 16);
				cc.setBackColor(new Color(red, green, blue));
			} else if ("bold".equals(styleAction)) {
				cc.setBold("1".equals(request.getParameter("value")));
			} else if ("italic".equals(styleAction)) {
				cc.setItalic("1".equals(request.getParameter("value")));
			} else if ("underline".equals(styleAction)) {
				cc.setUnderline("1".equals(request.getParameter("value")));
			} else if ("align".equals(styleAction)) {
				byte align = Byte.parseByte(request.getParameter("value"));
				cc.setHAlign(align);
			} else if ("format".equals(styleAction)) {
				String curr = request.getParameter("value");
				curr = curr.equals("null") ? null : curr;
				cc.setFormat(curr);
			}else if("zoom".equals(styleAction)){
				try {
					float zoom=Float.parseFloat(request.getParameter("value"));
					cc.setZoom(zoom);
				}catch(Exception e){
					cc.setZoom(1);
				}
			}
			model.setConfig(model.getConfig());
			HtmlOlap olap=new HtmlOlap(model);
			String html = "";
			// Only needFixedHeader=no selects single-table output; any other value, or none, uses
			// generateHtml.
			if ("no".equals(request.getParameter("needFixedHeader"))) {
				html = olap.generateHtmlAsOneTable(request);
			}else{
				html = olap.generateHtml(request);
			}
			pw.println(html);
		} catch (Throwable t) {
			Logger.debug(t.getMessage(), t);
			if (pw != null)
				pw.println("error:\n" + escapeHtml(t.getMessage()));
			return;
		} finally {
			Logger.info("ID:" + operationId + ";  操作:结束设置交叉分析样式;");
			try {
				if (pw != null)
					pw.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Replaces the five HTML-special characters with entities, so a<b becomes a&lt;b. A null
	 * message yields the text null.
	 */
	private static String escapeHtml(String s) {
		if (s == null)
			return "null";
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

	private String[] splitTokens(String text, char delimiter) {
		ArgumentTokenizer at = new ArgumentTokenizer(text, delimiter);
		String[] sa = new String[at.countTokens()];
		for (int i = 0; i < sa.length; i++) {
			sa[i] = at.nextToken();
		}
		return sa;
	}
}
