/*
 * Writes the linked chart for the current analysis. The chart commands come from OlapChartUtils
 * and are turned by chartHtml into either a Flash object or a JPEG with link areas.
 * OlapChangeChartNameAction and OlapLoadGraphAction reuse chartHtml.
 */
package com.valtavan.web.view.olap;

import com.valtavan.dm.Sequence;
import com.valtavan.olap.chart.OlapChartUtils;
import com.valtavan.olap.model.BaseConfig;
import com.valtavan.olap.model.CubeModel;
import com.valtavan.olap.model.OlapChart4Report4;
import com.valtavan.web.view.web.SessionContext;
import com.valtavan.web.view.web.WebFlashGraph;
import com.valtavan.web.view.web.WebGraph;

import javax.servlet.http.HttpServletRequest;

/**
 * 联动统计图：输出当前交叉分析的联动统计图（图片及其链接热区），不显示统计图时输出空；
 * 参数width、height为图的大小，缺省400×500
 */
public class OlapChartAction extends OlapAction {
	protected String getName() {
		return "生成交叉分析统计图";
	}

	protected String execute(HttpServletRequest request, CubeModel model) throws Throwable {
		BaseConfig config = model.getConfig();
		OlapChart4Report4 chart = config.getRelationChart();
		if (chart == null || !config.isShowChart()) {
			// An empty string rather than null, so service writes nothing instead of regenerating
			// the table.
			return "";
		}
		return chartHtml(request, config, OlapChartUtils.processChart("", chart, config,
				SessionContext.getContext(request.getSession()), false));
	}

	/**
	 * 统计图的HTML：Flash图时为Flash对象，否则为JPEG图片和链接热区
	 */
	static String chartHtml(HttpServletRequest request, BaseConfig config, Sequence cmds) throws Exception {
		int width = intParam(request, "width", 400), height = intParam(request, "height", 500);
		if (config.isWebFlashChart()) {
			return new WebFlashGraph(width, height, request, cmds, "link").generateHtml();
		}
		StringBuffer link = new StringBuffer();
		byte[] image = OlapChartUtils.getImageBytesAndLink(cmds, link, width, height);
		return new WebGraph(width, height, request, image, link.toString()).generateHtml();
	}

	private static int intParam(HttpServletRequest request, String name, int def) {
		String s = request.getParameter(name);
		// A missing or empty parameter takes the default; text that is not a number makes parseInt
		// throw, and service reports that as an error.
		return s == null || s.length() == 0 ? def : Integer.parseInt(s);
	}
}
