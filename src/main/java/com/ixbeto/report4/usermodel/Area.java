package com.ixbeto.report4.usermodel;

import java.io.Serializable;

/**
 * 报表上的矩形区域，行列号从1开始，首尾都包含在内
 */
public class Area implements Serializable {
	private static final long serialVersionUID = 1L;

	private int beginRow, endRow;
	private short beginCol, endCol;

	public Area() {
	}

	public Area(int beginRow, short beginCol, int endRow, short endCol) {
		this.beginRow = beginRow;
		this.beginCol = beginCol;
		this.endRow = endRow;
		this.endCol = endCol;
	}

	public int getBeginRow() {
		return beginRow;
	}

	public void setBeginRow(int beginRow) {
		this.beginRow = beginRow;
	}

	public short getBeginCol() {
		return beginCol;
	}

	public void setBeginCol(short beginCol) {
		this.beginCol = beginCol;
	}

	public int getEndRow() {
		return endRow;
	}

	public void setEndRow(int endRow) {
		this.endRow = endRow;
	}

	public short getEndCol() {
		return endCol;
	}

	public void setEndCol(short endCol) {
		this.endCol = endCol;
	}
}
