/*
 * Steps through the undo history, copying the chosen state onto the current config.
 */
package com.valtavan.web.view.olap;

import com.valtavan.olap.model.BaseConfig;
import com.valtavan.olap.model.CubeModel;
import com.valtavan.olap.model.TopHistory;

import javax.servlet.http.HttpServletRequest;

/**
 * 撤销、重做维的布局、切片和层的改变：参数type为undo或redo
 */
public class OlapHistoryAction extends OlapAction {
	protected String getName() {
		return "撤销/重做交叉分析操作";
	}

	protected String execute(HttpServletRequest request, CubeModel model) throws Throwable {
		// Undo moves to an older state (a higher index), and redo moves to a newer one; stepping
		// past either end fails with the type as the message.
		int curr = model.currHistory + ("undo".equals(request.getParameter("type")) ? 1 : -1);
		if (curr < 0 || curr >= model.historys.size()) {
			throw new Exception(request.getParameter("type"));
		}
		BaseConfig config = model.getConfig();
		((TopHistory) model.historys.get(curr)).adjustConfig(config);
		model.currHistory = curr;
		// The matrix is recalculated after the state is applied and before the config is set.
		config.reCalcMatrix();
		model.setConfig(config);
		return null;
	}
}
