/*
 * Row-level settings: type, group-header level, visibility, height, an adjust-height flag with its
 * expression string, and a page-break flag. PageBuilder reads isBreakPage to end a page after the
 * row, and copies type, visibility and height into each page.
 */
package com.ixbeto.report4.usermodel;

/**
 * 报表的行
 */
public interface IRowCell {
	/**
	 * 取表达式表，create为true且尚无时新建一个
	 */
	public IByteMap getExpMap(boolean create);

	public byte getRowType();
	public void setRowType(byte rowType);

	public byte getGroupHeaderLevel();
	public void setGroupHeaderLevel(byte groupHeaderLevel);

	public boolean isRowVisible();
	public void setRowVisible(boolean rowVisible);

	public float getRowHeight();
	public void setRowHeight(float rowHeight);

	public boolean isAdjustRowH();
	public void setAdjustRowH(boolean adjustRowH);

	public String getAdjustRowHExp();
	public void setAdjustRowHExp(String adjustRowHExp);

	public boolean isBreakPage();
	public void setBreakPage(boolean breakPage);
}
