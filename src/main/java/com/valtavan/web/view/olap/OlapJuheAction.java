/*
 * Lays out the analysis: it places dimensions on the row and column axes, selects the measures,
 * and sets which axis the measures go on. The new layout is recorded in the undo history.
 */
package com.valtavan.web.view.olap;

import com.valtavan.olap.model.AnalyzeValue;
import com.valtavan.olap.model.BaseConfig;
import com.valtavan.olap.model.CubeModel;
import com.valtavan.olap.model.CubeUtils;
import com.valtavan.olap.model.DimensionDefine;
import com.valtavan.olap.model.MeasureTreeNode;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * 聚合（布局）：参数rowDims、colDims为纵向（行上）、横向（列上）的维名，以逗号分隔，依次排列；
 * exps为选中的测度在测度树中的节点号（页面上的_m_tbl_N），以逗号分隔，为空时不改测度；
 * cheduAtRow为true时测度放在横向
 */
public class OlapJuheAction extends OlapAction {
	protected String getName() {
		return "交叉分析聚合";
	}

	private static List split(String s) {
		// Blank or missing input gives an empty list, so every indexOf returns -1.
		if (s == null || s.trim().length() == 0) return Arrays.asList(new String[0]);
		return Arrays.asList(s.split(","));
	}

	protected String execute(HttpServletRequest request, CubeModel model) throws Throwable {
		BaseConfig config = model.getConfig();
		List rowDims = split(request.getParameter("rowDims"));
		List colDims = split(request.getParameter("colDims"));
		DimensionDefine[] dds = config.getDimensionDefine();
		for (int i = 0; i < dds.length; i++) {
			String name = dds[i].getColName();
			// Positions are 1-based and 0 means the dimension is not on that axis; with rowDims
			// "a,b" and colDims "c", a gets V=1, b gets V=2, c gets H=1, and every other dimension
			// gets 0 on both axes.
			dds[i].setVAnalyzeIndex((byte) (rowDims.indexOf(name) + 1));
			dds[i].setHAnalyzeIndex((byte) (colDims.indexOf(name) + 1));
		}

		String exps = request.getParameter("exps");
		if (exps != null && exps.trim().length() > 0) {
			List ids = split(exps);
			DefaultMutableTreeNode root = (DefaultMutableTreeNode) CubeUtils.generateMeasureTreeModel(config, null)
					.getRoot();
			int id = 0;
			// The pre-order numbering starts at 1 with the root, and every node is counted,
			// measure or not, so the ids must match how the page numbers its _m_tbl_N nodes.
			for (Enumeration e = root.preorderEnumeration(); e.hasMoreElements();) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
				id++;
				if (node instanceof MeasureTreeNode && node.getUserObject() instanceof AnalyzeValue) {
					((AnalyzeValue) node.getUserObject()).setShow(ids.contains(String.valueOf(id)));
				}
			}
			// Sets the analyze fields back on the config so the changed show flags take effect.
			config.setAnalyzeFields(config.getAnalyzeFields());
		}
		String atRow = request.getParameter("cheduAtRow");
		// When the parameter is absent, the current axis is kept; any value other than "true"
		// means false.
		if (atRow != null && atRow.length() > 0) {
			config.setHorzion("true".equals(atRow));
		}
		model.setConfig(config);
		addHistory(model);
		return null;
	}
}
