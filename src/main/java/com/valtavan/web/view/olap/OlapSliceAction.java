/*
 * Turns the selected leaves of the slicing tree into slice settings on the model's config, then
 * slices and records the new state in the model's history. Each dimension's subtree is walked
 * children first: a leaf is SELECTED when its "dimension\tlevel_seq" key was sent, and an inner
 * node takes the state its children share, or DONT_CARE when they differ. The containSlice
 * parameter decides whether the config really slices, and CubeUtils.slice applies the marked tree.
 */
package com.valtavan.web.view.olap;

import com.valtavan.olap.model.BaseConfig;
import com.valtavan.olap.model.CubeModel;
import com.valtavan.olap.model.CubeTreeNode;
import com.valtavan.olap.model.CubeUtils;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;

import javax.servlet.http.HttpServletRequest;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * 切片：参数node（可有多个）为切片树上选中的末级节点，形如“维名\t层号_序号”（页面上节点的dim和pos）；
 * 维中末级节点部分选中时该维按选中的成员切片，全选或全不选时不切片。
 * containSlice为true时被切除的数据仍计入汇总
 */
public class OlapSliceAction extends OlapAction {
	protected String getName() {
		return "交叉分析切片";
	}

	protected String execute(HttpServletRequest request, CubeModel model) throws Throwable {
		BaseConfig config = model.getConfig();
		String[] nodes = request.getParameterValues("node");
		// A request with no node parameter gives an empty set, so every leaf ends up NOT_SELECTED.
		HashSet checked = new HashSet(nodes == null ? Arrays.asList(new String[0]) : Arrays.asList(nodes));
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) CubeUtils.generateSlicedTreeModel(config).getRoot();
		for (int i = 0; i < root.getChildCount(); i++) {
			CubeTreeNode dimNode = (CubeTreeNode) root.getChildAt(i);
			// 后序遍历：子节点先于父节点，父节点的状态由子节点定
			for (Enumeration e = dimNode.depthFirstEnumeration(); e.hasMoreElements();) {
				CubeTreeNode node = (CubeTreeNode) e.nextElement();
				byte state;
				if (node.isLeaf()) {
					// A leaf with no tree record keys as 0_0. Otherwise a leaf on level 2 with seq
					// 5 in dimension region matches the sent value "region\t2_5".
					String pos = node.getCubeTreeRecord() == null ? "0_0"
							: node.getHierarchyLevel() + "_" + node.getCubeTreeRecord().getSeq();
					state = checked.contains(node.getColName() + "\t" + pos) ? CubeTreeNode.SELECTED
							: CubeTreeNode.NOT_SELECTED;
				} else {
					// isLeaf was false, so child 0 exists. Children SELECTED and NOT_SELECTED give
					// DONT_CARE, and all SELECTED give SELECTED.
					state = ((CubeTreeNode) node.getChildAt(0)).getSelectedState();
					for (int j = 1; j < node.getChildCount(); j++) {
						if (((CubeTreeNode) node.getChildAt(j)).getSelectedState() != state) {
							state = CubeTreeNode.DONT_CARE;
						}
					}
				}
				node.setSelectedState(state);
			}
		}
		// Only the exact value "true" keeps the cut data. A missing or any other value sets
		// reallySlice to true.
		config.setReallySlice(!"true".equals(request.getParameter("containSlice")));
		CubeUtils.slice(config, root);
		model.setConfig(config);
		addHistory(model);
		return null;
	}
}
