/*
 * Column-level settings: type, visibility, width and a page-break flag, each a plain getter and
 * setter pair, plus the column's expression map.
 */
package com.ixbeto.report4.usermodel;

/**
 * 报表的列
 */
public interface IColCell {
	/**
	 * 取表达式表，create为true且尚无时新建一个
	 */
	public IByteMap getExpMap(boolean create);

	public byte getColType();
	public void setColType(byte colType);

	public boolean isColVisible();
	public void setColVisible(boolean colVisible);

	public float getColWidth();
	public void setColWidth(float colWidth);

	public boolean isBreakPage();
	public void setBreakPage(boolean breakPage);
}
