/*
 * Holds the per-row settings of a report definition: type, group header level, visibility, height,
 * automatic height with its expression, and page break, plus an expression map created on demand.
 * A new row is visible, has height 20, and starts with type 0, level 0 and both flags false.
 */
package com.ixbeto.report4.model;

import com.ixbeto.report4.usermodel.ByteMap;
import com.ixbeto.report4.usermodel.IByteMap;
import com.ixbeto.report4.usermodel.IRowCell;

import java.io.Serializable;

/**
 * 报表定义中的行
 */
public class RowCell implements IRowCell, Serializable {
	private static final long serialVersionUID = 1L;

	private IByteMap expMap;
	private byte rowType;
	private byte groupHeaderLevel;
	private boolean rowVisible = true;
	/**
	 * This is the starting height of every row that ReportDefine.addRow creates.
	 */
	private float rowHeight = 20;
	private boolean adjustRowH;
	/**
	 * The expression is independent of adjustRowH; setting it does not turn the flag on.
	 */
	private String adjustRowHExp;
	private boolean breakPage;

	/**
	 * This follows the same rule as ColCell: the map is null until the first call with create
	 * true, and then the same instance is returned on every call.
	 */
	public IByteMap getExpMap(boolean create) {
		if (expMap == null && create) {
			expMap = new ByteMap();
		}
		return expMap;
	}

	public byte getRowType() {
		return rowType;
	}

	public void setRowType(byte rowType) {
		this.rowType = rowType;
	}

	public byte getGroupHeaderLevel() {
		return groupHeaderLevel;
	}

	public void setGroupHeaderLevel(byte groupHeaderLevel) {
		this.groupHeaderLevel = groupHeaderLevel;
	}

	public boolean isRowVisible() {
		return rowVisible;
	}

	public void setRowVisible(boolean rowVisible) {
		this.rowVisible = rowVisible;
	}

	public float getRowHeight() {
		return rowHeight;
	}

	public void setRowHeight(float rowHeight) {
		this.rowHeight = rowHeight;
	}

	public boolean isAdjustRowH() {
		return adjustRowH;
	}

	public void setAdjustRowH(boolean adjustRowH) {
		this.adjustRowH = adjustRowH;
	}

	public String getAdjustRowHExp() {
		return adjustRowHExp;
	}

	public void setAdjustRowHExp(String adjustRowHExp) {
		this.adjustRowHExp = adjustRowHExp;
	}

	public boolean isBreakPage() {
		return breakPage;
	}

	public void setBreakPage(boolean breakPage) {
		this.breakPage = breakPage;
	}
}
