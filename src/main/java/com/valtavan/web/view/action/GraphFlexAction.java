/*
 * Builds the relation chart commands of the CubeModel stored in the session under olapId and
 * writes them as text, with every {appmap} replaced by the application URL prefix.
 */
package com.valtavan.web.view.action;

import com.valtavan.common.Logger;
import com.valtavan.common.StringUtils;
import com.valtavan.dm.Sequence;
import com.valtavan.olap.chart.OlapChartUtils;
import com.valtavan.olap.model.BaseConfig;
import com.valtavan.olap.model.CubeModel;
import com.valtavan.web.view.DMServlet;
import com.valtavan.web.view.web.SessionContext;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Flash统计图取图形命令：参数olapId为交叉分析标识，输出联动统计图的图形命令，
 * 其中的链接前缀{appmap}换成应用的地址
 */
public class GraphFlexAction {

	public void service(HttpServletRequest request, HttpServletResponse response) throws Exception {
		response.setContentType("text/xml;charset=UTF-8");
		PrintWriter out = response.getWriter();
		try {
			CubeModel model = (CubeModel) request.getSession().getAttribute(request.getParameter("olapId"));
			// A missing model or chart is raised as an exception, so the single catch below
			// reports it as error: followed by timeout or no chart; any other failure, such as a
			// session object that is not a CubeModel, ends the same way with its own message.
			if (model == null) {
				throw new Exception("timeout");
			}
			BaseConfig config = model.getConfig();
			if (config.getRelationChart() == null) {
				throw new Exception("no chart");
			}
			Sequence cmds = OlapChartUtils.processChart("", config.getRelationChart(), config,
					SessionContext.getContext(request.getSession()), false);
			out.write(StringUtils.replace(cmds.toString(), "{appmap}", DMServlet.getUrlPrefix(request)));
		} catch (Exception e) {
			Logger.warn(e.getMessage(), e);
			out.write("error:\n" + e.getMessage());
		}
		out.flush();
	}
}
