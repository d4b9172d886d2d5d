/*
 * Holds a rectangle as four int bounds that each setter changes on its own. Both contains methods
 * test the bounds inclusively. equals and hashCode use all four bounds, and equals only checks
 * instanceof, so an Area and a subclass with the same corners are equal.
 */
package com.valtavan.common;

import java.io.Serializable;

/**
 * 矩形区域，行列从1开始，包含起止行列
 */
public class Area implements Serializable {
	private static final long serialVersionUID = 1L;

	private int beginRow, beginCol, endRow, endCol;

	public Area() {
	}

	public Area(int beginRow, int beginCol, int endRow, int endCol) {
		this.beginRow = beginRow;
		this.beginCol = beginCol;
		this.endRow = endRow;
		this.endCol = endCol;
	}

	public int getBeginRow() {
		return beginRow;
	}

	public void setBeginRow(int row) {
		beginRow = row;
	}

	public short getBeginCol() {
		return (short)beginCol;
	}

	public void setBeginCol(int col) {
		beginCol = col;
	}

	public int getEndRow() {
		return endRow;
	}

	public void setEndRow(int row) {
		endRow = row;
	}

	public int getEndCol() {
		return endCol;
	}

	public void setEndCol(int col) {
		endCol = col;
	}

	/**
	 * 单元格是否在区域内
	 */
	public boolean contains(int row, int col) {
		return row >= beginRow && row <= endRow && col >= beginCol && col <= endCol;
	}

	/**
	 * 区域a是否整个在本区域内
	 */
	public boolean contains(Area a) {
		// Testing the two opposite corners is enough when a's begin row and column are not past
		// its end row and column.
		return contains(a.beginRow, a.beginCol) && contains(a.endRow, a.endCol);
	}

	public boolean equals(Object o) {
		if (!(o instanceof Area)) return false;
		Area a = (Area)o;
		return a.beginRow == beginRow && a.beginCol == beginCol && a.endRow == endRow
				&& a.endCol == endCol;
	}

	public int hashCode() {
		// Combines the bounds in base 31, in the order begin row, begin column, end row, end
		// column; e.g. (1,1,1,1) gives ((1*31+1)*31+1)*31+1 = 30784.
		return ((beginRow * 31 + beginCol) * 31 + endRow) * 31 + endCol;
	}
}
