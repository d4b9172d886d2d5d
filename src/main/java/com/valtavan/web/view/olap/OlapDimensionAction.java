/*
 * Sets which layers of a dimension are shown: each listed layer name is shown and every other
 * layer is hidden. The change is recorded in the undo history.
 */
package com.valtavan.web.view.olap;

import com.valtavan.olap.model.BaseConfig;
import com.valtavan.olap.model.CubeModel;
import com.valtavan.olap.model.DimensionDefine;
import com.valtavan.olap.model.PivotLayer;

import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 设置维显示的层：参数dim为维名，layers为要显示的层名，以逗号分隔，其余的层隐藏
 */
public class OlapDimensionAction extends OlapAction {
	protected String getName() {
		return "设置交叉分析维的层";
	}

	protected String execute(HttpServletRequest request, CubeModel model) throws Throwable {
		BaseConfig config = model.getConfig();
		DimensionDefine dd = config.getDim(request.getParameter("dim"));
		if (dd == null) {
			throw new Exception(request.getParameter("dim"));
		}
		// Names must match exactly, with no trimming, so "a, b" does not match a layer named b.
		List layers = Arrays.asList(request.getParameter("layers").split(","));
		PivotLayer[] pls = dd.getOrderedPivotLayers();
		for (int i = 0; i < pls.length; i++) {
			pls[i].setDisplay(layers.contains(pls[i].getName()));
		}
		// The changed layers are set back on the dimension before the config is applied, and the
		// history entry is taken from that config.
		dd.setOrderedPivotLayers(pls);
		model.setConfig(config);
		addHistory(model);
		return null;
	}
}
