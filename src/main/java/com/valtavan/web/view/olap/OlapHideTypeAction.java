/*
 * Flips whether the measure types are hidden and regenerates the table; calling it twice restores
 * the original state.
 */
package com.valtavan.web.view.olap;

import com.valtavan.olap.model.CubeModel;

import javax.servlet.http.HttpServletRequest;

/**
 * 显示或隐藏测度的类型（行或列）
 */
public class OlapHideTypeAction extends OlapAction {
	protected String getName() {
		return "显示/隐藏交叉分析测度类型";
	}

	protected String execute(HttpServletRequest request, CubeModel model) throws Throwable {
		model.getConfig().setHideMeasureType(!model.getConfig().isHideMeasureType());
		model.setConfig(model.getConfig());
		return null;
	}
}
