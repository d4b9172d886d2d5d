/*
 * Plain holder for the settings of a synchronously loaded tree: whether several nodes may be
 * selected, and the srcId of the page element the tree belongs to.
 */
package com.ixrotor.common.treeview;

/**
 * 同步取数的树：是否多选，以及树所属的页面元素
 */
public class SynTree {
	private boolean multiSelect;
	private String srcId;

	public boolean isMultiSelect() {
		return multiSelect;
	}

	public void setMultiSelect(boolean multiSelect) {
		this.multiSelect = multiSelect;
	}

	public String getSrcId() {
		return srcId;
	}

	public void setSrcId(String srcId) {
		this.srcId = srcId;
	}
}
