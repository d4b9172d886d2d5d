/*
 * Builds the member tree for one axis of a pivot and measures it. refresh empties the root, hangs
 * the first dimension's top members under it, and lets loadSubNodes keep the children of expanded
 * nodes or swap in the next dimension's top members. Header positions and measure lists are
 * computed lazily into caches. After any change to the tree or configuration those caches must be
 * dropped with clearComputeCache, which refreshMaxExpandLevel calls. getComputes also consults the
 * other axis's model through the shared CubeModel.
 */
package com.valtavan.olap.model;

import com.valtavan.common.StringUtils;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * 交叉分析一个方向（横向或纵向）的维树。根下是第一个维的顶层成员；展开的成员下面是本维
 * 下一层的成员，收缩的成员和本维最末层的成员下面是下一个维的顶层成员。展开的成员由
 * BaseConfig.getExpendTreeNode()中的节点键记录。
 * <br>位置从1开始：末级节点占它的指标个数（不是指标所在方向时占1）个位置，非末级节点占它的
 * 子节点，需要总计时再加上自身的汇总，最后是整个方向的总计。
 */
public abstract class CubeTreeModel extends DefaultTreeModel {
	private CubeModel cubeModel;
	private boolean isHorizon;

	// 节点 -> 指标（AnalyzeValue的ArrayList），总计的键为本模型
	private HashMap computeCache = new HashMap();
	// 节点 -> CubeNodePosition，totalSpan为整个方向所占的位置数
	private HashMap positions;
	private int totalSpan;
	// 维名 -> 展开到的最大层级
	private HashMap maxExpandLevels;

	public CubeTreeModel(DefaultMutableTreeNode root) {
		super(root);
		// 节点通过根的用户对象找到本模型
		root.setUserObject(this);
	}

	/**
	 * 设置所属的透视模型及本模型的方向
	 */
	public void setCubeModel(CubeModel model, boolean isHorizon) {
		this.cubeModel = model;
		this.isHorizon = isHorizon;
	}

	public BaseConfig getConfig() {
		return cubeModel.getConfig();
	}

	/**
	 * 本方向上按分析次序排列的维名
	 */
	public String[] getColNames() {
		return CubeUtils.getColNames(getConfig(), isHorizon);
	}

	/**
	 * 按配置重新生成整棵树
	 */
	public void refresh() {
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) getRoot();
		root.removeAllChildren();
		String[] colNames = getColNames();
		if (colNames.length > 0) addDimNodes(root, colNames[0], colNames);
		refreshMaxExpandLevel();
		reload();
	}

	// 把维colName的顶层成员加到parent下
	private void addDimNodes(DefaultMutableTreeNode parent, String colName, String[] colNames) {
		DimensionDefine dd = CubeUtils.getDimensionDefine(getConfig().getDimensionDefine(), colName);
		CubeTreeNode dimRoot = dd.getDimRoot4Analyze();
		// Takes child 0 each time because DefaultMutableTreeNode.add removes the node from dimRoot
		// before attaching it to parent, so dimRoot shrinks until the loop ends.
		while (dimRoot.getChildCount() > 0) {
			CubeTreeNode node = (CubeTreeNode) dimRoot.getChildAt(0);
			parent.add(node);
			loadSubNodes(node, colNames);
		}
	}

	/**
	 * 整理已加入树中的节点的下级：键记录为展开的节点保留本维的下一层并逐个整理，
	 * 否则去掉本维的下级，挂上下一个维的顶层成员
	 * @param node 带有本维全部下级的节点
	 * @param colNames 本方向的维名
	 */
	public void loadSubNodes(CubeTreeNode node, String[] colNames) {
		// Example with dimensions [Region, Product]: a collapsed Region member loses its Region
		// children and gets Product's top members. A Product member gets nothing, since Product is
		// last. A name not found in colNames also gets nothing.
		if (node.getChildCount() > 0 && getConfig().getExpendTreeNode().contains(node.getKey())) {
			node.setExpandedState(true);
			for (int i = 0; i < node.getChildCount(); i++) {
				loadSubNodes((CubeTreeNode) node.getChildAt(i), colNames);
			}
		} else {
			node.setExpandedState(false);
			node.removeAllChildren();
			int index = StringUtils.indexOf(colNames, node.getColName());
			if (index >= 0 && index < colNames.length - 1) {
				addDimNodes(node, colNames[index + 1], colNames);
			}
		}
	}

	/**
	 * 重新计算各维展开到的层级，节点位置和指标随之重算
	 */
	public void refreshMaxExpandLevel() {
		maxExpandLevels = new HashMap();
		// Breadth-first walk that skips entries that are not CubeTreeNode. Each dimension name
		// maps to the deepest hierarchy level seen.
		Enumeration nodes = ((DefaultMutableTreeNode) getRoot()).breadthFirstEnumeration();
		while (nodes.hasMoreElements()) {
			Object o = nodes.nextElement();
			if (!(o instanceof CubeTreeNode)) continue;
			CubeTreeNode node = (CubeTreeNode) o;
			Integer max = (Integer) maxExpandLevels.get(node.getColName());
			if (max == null || max.intValue() < node.getHierarchyLevel()) {
				maxExpandLevels.put(node.getColName(), new Integer(node.getHierarchyLevel()));
			}
		}
		clearComputeCache();
	}

	/**
	 * 维展开到的最大层级，即它在表头中所占的行（列）数
	 */
	public int getMaxExpendLevel(String colName) {
		if (maxExpandLevels == null) refreshMaxExpandLevel();
		Integer max = (Integer) maxExpandLevels.get(colName);
		return max == null ? 0 : max.intValue();
	}

	/**
	 * 维在表头中开始的行（列）号，从1开始
	 */
	public int getBeginPos(String colName) {
		String[] colNames = getColNames();
		int pos = 1;
		// Adds up the depths of the dimensions before colName: with Region at depth 2 and Product
		// at 3, Product begins at 3. A name not in the list returns one past all dimensions.
		for (int i = 0; i < colNames.length && !colNames[i].equals(colName); i++) {
			pos += getMaxExpendLevel(colNames[i]);
		}
		return pos;
	}

	/**
	 * 表头所占的行（列）数，各行（列）的层名依次加到names中；维的层全隐藏时也占一行（列）放总计
	 */
	public int getMaxLevel(Vector names) {
		String[] colNames = getColNames();
		int total = 0;
		for (int i = 0; i < colNames.length; i++) {
			int max = getMaxExpendLevel(colNames[i]);
			String[] layers = CubeUtils.getDimensionDefine(getConfig().getDimensionDefine(),
					colNames[i]).listDispPivotLayers();
			// Names are added only up to the smaller of the depth and the number of display
			// layers, so names can get fewer entries than the returned count.
			for (int l = 0; l < max && l < layers.length; l++) {
				names.add(layers[l]);
			}
			total += max;
		}
		return Math.max(total, 1);
	}

	/**
	 * 清除指标和节点位置的缓存，树的展开情况或配置变化后调用
	 */
	public void clearComputeCache() {
		computeCache.clear();
		positions = null;
	}

	// 指标是否在本方向
	private boolean isMeasureAxis() {
		return isHorizon == getConfig().isHorizon();
	}

	private CubeTreeModel getOtherModel() {
		return isHorizon ? cubeModel.getVTreeModel() : cubeModel.getHTreeModel();
	}

	/**
	 * 节点上要计算的指标：全部显示的基础值，加上分析维在本方向、以节点所在层为基础层的派生值，
	 * 以及分析维在另一方向、那边有节点处于其基础层的派生值
	 * @param node 节点，为null时表示总计
	 * @return 指标不在本方向时为null
	 */
	public ArrayList getComputes(CubeTreeNode node) {
		if (!isMeasureAxis()) return null;
		// The grand total has no node, so this model serves as its cache key. The result keeps the
		// order of getShowValues.
		Object key = node == null ? (Object) this : node;
		ArrayList comps = (ArrayList) computeCache.get(key);
		if (comps != null) return comps;

		comps = new ArrayList();
		AnalyzeValue[] values = getConfig().getShowValues();
		AnalyzeValue[] nodeValues = node == null ? null : node.getAnalyzeDefine(getConfig());
		HashSet own = new HashSet();
		if (nodeValues != null) {
			for (int i = 0; i < nodeValues.length; i++) own.add(nodeValues[i]);
		}
		CubeTreeModel other = getOtherModel();
		for (int i = 0; values != null && i < values.length; i++) {
			AnalyzeValue v = values[i];
			// A base value always counts. A derived value counts when it belongs to this node, or
			// when the other axis's tree has a node at its base level.
			if (v.getType() == AnalyzeValue.TYPE_BASE || own.contains(v)
					|| (other != null && other.hasRelationNode(v))) {
				comps.add(v);
			}
		}
		computeCache.put(key, comps);
		return comps;
	}

	/**
	 * 另一方向（它没有维树）总计处的指标：全部显示的基础值，加上本方向有节点处于其基础层的派生值
	 * @return 树中没有节点时为null
	 */
	public ArrayList getComputes() {
		if (isMeasureAxis()) return getComputes(null);
		if (((DefaultMutableTreeNode) getRoot()).getChildCount() == 0) return null;
		ArrayList comps = (ArrayList) computeCache.get(this);
		if (comps != null) return comps;

		comps = new ArrayList();
		AnalyzeValue[] values = getConfig().getShowValues();
		for (int i = 0; values != null && i < values.length; i++) {
			if (values[i].getType() == AnalyzeValue.TYPE_BASE || hasRelationNode(values[i])) {
				comps.add(values[i]);
			}
		}
		computeCache.put(this, comps);
		return comps;
	}

	// 树中是否有以派生值的基础层为层的节点
	private boolean hasRelationNode(AnalyzeValue v) {
		// The result is cached per AnalyzeValue in computeCache and found by comparing with ==
		// against each node's analysis definitions. The walk stops at the first match.
		if (v.getType() == AnalyzeValue.TYPE_BASE || v.getDimensionDefine() == null) return false;
		Boolean has = (Boolean) computeCache.get(v);
		if (has == null) {
			has = Boolean.FALSE;
			Enumeration nodes = ((DefaultMutableTreeNode) getRoot()).breadthFirstEnumeration();
			while (nodes.hasMoreElements() && !has.booleanValue()) {
				Object o = nodes.nextElement();
				if (!(o instanceof CubeTreeNode)) continue;
				AnalyzeValue[] avs = ((CubeTreeNode) o).getAnalyzeDefine(getConfig());
				for (int i = 0; avs != null && i < avs.length; i++) {
					if (avs[i] == v) has = Boolean.TRUE;
				}
			}
			computeCache.put(v, has);
		}
		return has.booleanValue();
	}

	// 节点所占的位置数
	private int getSpan(CubeTreeNode node) {
		ArrayList comps = getComputes(node);
		// Off the measure axis, getComputes returns null and each leaf takes one position; an
		// empty list also counts as one.
		return comps == null || comps.size() == 0 ? 1 : comps.size();
	}

	private void layout() {
		positions = new HashMap();
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) getRoot();
		int pos = 0;
		for (int i = 0; i < root.getChildCount(); i++) {
			pos = layout((CubeTreeNode) root.getChildAt(i), pos);
		}
		// Example with two leaves under one parent, two measures and sums on: the leaves take 1–2
		// and 3–4, the parent ends at 4, its sum brings it to 6, and a grand total of 2 makes
		// totalSpan 8.
		totalSpan = pos + getSpan(null);
	}

	private int layout(CubeTreeNode node, int pos) {
		CubeNodePosition p = new CubeNodePosition();
		// Positions start at 1, since begin is one past the last used position. A parent's end
		// stops before its own sum, so the sum positions come right after its children.
		p.begin = pos + 1;
		if (node.getChildCount() == 0) {
			pos += getSpan(node);
			p.end = pos;
		} else {
			for (int i = 0; i < node.getChildCount(); i++) {
				pos = layout((CubeTreeNode) node.getChildAt(i), pos);
			}
			p.end = pos;
			if (getConfig().isNeedSum()) pos += getSpan(node);
		}
		p.totalSpan = pos;
		positions.put(node, p);
		return pos;
	}

	/**
	 * 节点所占的位置：begin、end为节点本身（非末级节点为它的子节点）的起止，
	 * totalSpan为连同汇总在内的结束位置
	 * @return 新的对象，调用者可以修改
	 */
	public CubeNodePosition getNodePosition(CubeTreeNode node) {
		if (positions == null) layout();
		CubeNodePosition p = (CubeNodePosition) positions.get(node);
		CubeNodePosition result = new CubeNodePosition();
		result.begin = p.begin;
		result.end = p.end;
		result.totalSpan = p.totalSpan;
		return result;
	}

	/**
	 * 节点连同汇总所占的位置数
	 */
	public int getNodeExpandSpan(CubeTreeNode node) {
		CubeNodePosition p = getNodePosition(node);
		// For the parent in the layout example, 6 - 1 + 1 gives 6.
		return p.totalSpan - p.begin + 1;
	}

	/**
	 * 整个方向所占的位置数，包括总计
	 */
	public int getTotalSpan() {
		if (positions == null) layout();
		return totalSpan;
	}

	/**
	 * 节点展开或收缩后调用
	 */
	public abstract void treeNodeExpandChange(CubeTreeNode node);
}
