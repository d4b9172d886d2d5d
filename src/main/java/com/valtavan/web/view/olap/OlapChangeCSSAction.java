/*
 * Applies a named style from the style sheet to the cell named by cid. The cell's property is
 * changed and set back on the cell, and then the table is regenerated.
 */
package com.valtavan.web.view.olap;

import com.valtavan.cellset.CSSManager;
import com.valtavan.cellset.CellStyle;
import com.valtavan.cellset.datamodel.CellProperty;
import com.valtavan.olap.model.CubeCell;
import com.valtavan.olap.model.CubeModel;

import javax.servlet.http.HttpServletRequest;

/**
 * 给单元格套用样式表中的风格：参数cid为格名，css为风格名
 */
public class OlapChangeCSSAction extends OlapAction {
	protected String getName() {
		return "套用交叉分析风格";
	}

	protected String execute(HttpServletRequest request, CubeModel model) throws Throwable {
		CubeCell cc = getCell(request, model);
		CellStyle cs = CSSManager.getCSS().getCellStyle(request.getParameter("css"));
		// An unknown style name fails with the name as the message, which service returns as an
		// error.
		if (cs == null) {
			throw new Exception(request.getParameter("css"));
		}
		CellProperty cp = cc.getCellProperty();
		cp.setCellStyleToCell(cs);
		cc.setCellProperty(cp);
		// Sets the model's own config back on it, as the other actions do after a change, before
		// the table is regenerated.
		model.setConfig(model.getConfig());
		return null;
	}
}
