/*
 * Mutable bean for one node of a synchronously loaded tree, of the kind returned by
 * ITreeView.getTreeNodes; id, text, level and the hasChildren flag are set after construction.
 */
package com.ixrotor.common.treeview;

/**
 * 同步取数的树的一个节点：节点id、显示文字、层号，以及是否有下级节点
 */
public class SynTreeNode {
	/**
	 * Fixed at construction, so a node keeps access to its tree's multiSelect and srcId settings.
	 */
	private final SynTree tree;
	private String id;
	private String text;
	private int nodeLevel;
	private boolean hasChildren;

	public SynTreeNode(SynTree tree) {
		this.tree = tree;
	}

	public SynTree getTree() {
		return tree;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getNodeLevel() {
		return nodeLevel;
	}

	public void setNodeLevel(int nodeLevel) {
		this.nodeLevel = nodeLevel;
	}

	public boolean isHasChildren() {
		return hasChildren;
	}

	public void setHasChildren(boolean hasChildren) {
		this.hasChildren = hasChildren;
	}
}
