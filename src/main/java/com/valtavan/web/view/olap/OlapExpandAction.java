/*
 * Opens or closes the header cell named by cid. The cell's own row and column are used, and the
 * change is not recorded in the undo history.
 */
package com.valtavan.web.view.olap;

import com.valtavan.olap.model.CubeCell;
import com.valtavan.olap.model.CubeModel;
import com.valtavan.olap.model.GroupUtils;

import javax.servlet.http.HttpServletRequest;

/**
 * 展开或收拢维节点的表头格：参数cid为格名
 */
public class OlapExpandAction extends OlapAction {
	protected String getName() {
		return "展开/收拢交叉分析";
	}

	protected String execute(HttpServletRequest request, CubeModel model) throws Throwable {
		CubeCell cc = getCell(request, model);
		GroupUtils.setCellExpanded(model, cc.getRow(), cc.getCol());
		return null;
	}
}
