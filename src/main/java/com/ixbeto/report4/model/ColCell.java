/*
 * Holds the per-column settings of a report definition: type, visibility, width and page break,
 * plus an expression map created on demand. A new column is visible, has width 80 and has no page
 * break.
 */
package com.ixbeto.report4.model;

import com.ixbeto.report4.usermodel.ByteMap;
import com.ixbeto.report4.usermodel.IByteMap;
import com.ixbeto.report4.usermodel.IColCell;

import java.io.Serializable;

/**
 * 报表定义中的列
 */
public class ColCell implements IColCell, Serializable {
	private static final long serialVersionUID = 1L;

	private IByteMap expMap;
	private byte colType;
	private boolean colVisible = true;
	/**
	 * This is the starting width of every column that ReportDefine.addCol creates.
	 */
	private float colWidth = 80;
	private boolean breakPage;

	/**
	 * With create false the map stays null until some caller passes true. After that, every call
	 * returns the same instance.
	 */
	public IByteMap getExpMap(boolean create) {
		if (expMap == null && create) {
			expMap = new ByteMap();
		}
		return expMap;
	}

	public byte getColType() {
		return colType;
	}

	public void setColType(byte colType) {
		this.colType = colType;
	}

	public boolean isColVisible() {
		return colVisible;
	}

	public void setColVisible(boolean colVisible) {
		this.colVisible = colVisible;
	}

	public float getColWidth() {
		return colWidth;
	}

	public void setColWidth(float colWidth) {
		this.colWidth = colWidth;
	}

	public boolean isBreakPage() {
		return breakPage;
	}

	public void setBreakPage(boolean breakPage) {
		this.breakPage = breakPage;
	}
}
