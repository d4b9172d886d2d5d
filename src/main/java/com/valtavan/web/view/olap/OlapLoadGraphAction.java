/*
 * Shows a chart saved under graphName. The chart is built from all the data and then rendered by
 * OlapChartAction.chartHtml.
 */
package com.valtavan.web.view.olap;

import com.valtavan.olap.chart.OlapChartUtils;
import com.valtavan.olap.model.BaseConfig;
import com.valtavan.olap.model.CubeModel;
import com.valtavan.web.view.web.SessionContext;

import javax.servlet.http.HttpServletRequest;

/**
 * 显示交叉分析中保存的统计图：参数graphName为统计图名，图按全部数据生成
 */
public class OlapLoadGraphAction extends OlapAction {
	protected String getName() {
		return "显示交叉分析保存的统计图";
	}

	protected String execute(HttpServletRequest request, CubeModel model) throws Throwable {
		BaseConfig config = model.getConfig();
		String name = request.getParameter("graphName");
		// A missing chart map or an unknown name fails with the name as the message.
		if (config.getCharts() == null || config.getCharts().get(name) == null) {
			throw new Exception(name);
		}
		return OlapChartAction.chartHtml(request, config,
				OlapChartUtils.processChart(name, config, SessionContext.getContext(request.getSession())));
	}
}
