/*
 * Changes the linked chart's type and then returns the chart HTML from OlapChartAction rather than
 * the table.
 */
package com.valtavan.web.view.olap;

import com.valtavan.olap.model.CubeModel;

import javax.servlet.http.HttpServletRequest;

/**
 * 改变联动统计图的图形：参数chartName为图形名（页面的chartNames之一），输出新的统计图
 */
public class OlapChangeChartNameAction extends OlapAction {
	protected String getName() {
		return "改变交叉分析统计图的图形";
	}

	protected String execute(HttpServletRequest request, CubeModel model) throws Throwable {
		// The name is stored first, so the chart built afterwards uses it.
		model.getConfig().setChartName(request.getParameter("chartName"));
		return new OlapChartAction().execute(request, model);
	}
}
