/*
 * Renders a named chart saved in the session's GroupModel under pajId as HTML, either as a Flash
 * chart or as an image with link data, depending on the model's configuration. The start and end
 * of each request are logged under one random number so the two lines can be matched.
 */
package com.valtavan.web.view.group;

import com.valtavan.common.Logger;
import com.valtavan.dm.Sequence;
import com.valtavan.olap.chart.OlapChartUtils;
import com.valtavan.olap.model.GroupChart4Report4;
import com.valtavan.olap.model.GroupModel;
import com.valtavan.olap.model.GroupModelConfig;
import com.valtavan.web.view.DMServlet;
import com.valtavan.web.view.web.SessionContext;
import com.valtavan.web.view.web.WebFlashGraph;
import com.valtavan.web.view.web.WebGraph;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 数据透视的统计图：参数pajId为数据透视标识，graphName为保存在数据透视中的统计图名，
 * width、height为图的大小（缺省650×630）；输出统计图的HTML
 */
public class GroupChartAction {

	public void service(HttpServletRequest request, HttpServletResponse response) {
		// Math.random() is below 1, so the id is always between 0 and 999, and ids can repeat
		// across requests.
		int operationId = new Double(Math.random() * 1000).intValue();
		Logger.info("ID:" + operationId + ";  操作:开始生成数据透视统计图;");
		response.setContentType("text/html;charset=UTF-8");
		PrintWriter out = null;
		try {
			out = response.getWriter();
			GroupModel gm = (GroupModel) request.getSession().getAttribute(request.getParameter("pajId"));
			if (gm == null) {
				// Returning here still runs the finally block, so the end entry is logged.
				out.write("操作超时，请重新设置数据透视！");
				return;
			}
			GroupModelConfig config = gm.getGroupModelConfig();
			String name = request.getParameter("graphName");
			GroupChart4Report4 chart = config.getCharts() == null ? null
					: (GroupChart4Report4) config.getCharts().get(name);
			if (chart == null) {
				// The chart name alone becomes the message, so an unknown chart is reported as
				// error: followed by that name.
				throw new Exception(name);
			}
			Sequence cmds = OlapChartUtils.processChart(chart, config, SessionContext.getContext(request.getSession()));
			// A non-numeric width or height throws NumberFormatException, which the catch below
			// turns into an error message.
			int width = request.getParameter("width") == null ? 650 : Integer.parseInt(request.getParameter("width"));
			int height = request.getParameter("height") == null ? 630 : Integer.parseInt(request.getParameter("height"));
			if (config.isWebFlashChart()) {
				out.write(new WebFlashGraph(width, height, request, cmds, "link").generateHtml());
			} else {
				StringBuffer link = new StringBuffer();
				// link is passed in empty, and whatever getImageBytesAndLink appends to it is
				// handed to WebGraph with the image.
				byte[] image = OlapChartUtils.getImageBytesAndLink(cmds, link, width, height);
				out.write(new WebGraph(width, height, request, image, link.toString()).generateHtml());
			}
		} catch (Throwable e) {
			Logger.warn(e.getMessage(), e);
			if (out != null) out.write("error:\n" + DMServlet.escapeHtml(e.getMessage()));
		} finally {
			Logger.info("ID:" + operationId + ";  操作:结束生成数据透视统计图;");
		}
	}

}
