/*
 * Describes a block of grid cells by its top-left cell and its size, and derives the end row and
 * column, the corner locations and an Area from those four numbers. offset moves the block without
 * resizing it. The four side flags are stored independently; no other method of this class reads
 * them.
 */
package com.valtavan.ide.common.control;

import com.valtavan.common.Area;
import com.valtavan.common.CellLocation;

/**
 * 网格中的矩形区域：起始行列(从1开始)及行数列数。
 * 另带四条边的标记，供按选择状态计算区域的编辑器保存和转交。
 */
public class CellRect {
	private int beginRow, beginCol;
	private int rowCount, colCount;
	private boolean top, bottom, left, right;

	public CellRect() {
	}

	public CellRect(int beginRow, int beginCol, int rowCount, int colCount) {
		this.beginRow = beginRow;
		this.beginCol = beginCol;
		this.rowCount = rowCount;
		this.colCount = colCount;
	}

	/**
	 * 与区域覆盖相同的格子
	 */
	public CellRect(Area area) {
		// Area ends are inclusive, so an area from row 2 to row 4 gives a rowCount of 3.
		this(area.getBeginRow(), area.getBeginCol(), area.getEndRow() - area.getBeginRow() + 1,
				area.getEndCol() - area.getBeginCol() + 1);
	}

	public int getBeginRow() {
		return beginRow;
	}

	public int getBeginCol() {
		return beginCol;
	}

	public int getEndRow() {
		// Inclusive end: beginRow 3 with rowCount 2 covers rows 3 and 4 and returns 4, while a
		// rowCount of 0 gives beginRow - 1.
		return beginRow + rowCount - 1;
	}

	public int getEndCol() {
		return beginCol + colCount - 1;
	}

	public int getRowCount() {
		return rowCount;
	}

	public int getColCount() {
		return colCount;
	}

	public void setRowCount(int rowCount) {
		// The top-left stays fixed, so changing the count moves only the end row or column.
		this.rowCount = rowCount;
	}

	public void setColCount(int colCount) {
		this.colCount = colCount;
	}

	public CellLocation getLeftTopPos() {
		return new CellLocation(beginRow, beginCol);
	}

	public CellLocation getLeftBottomPos() {
		return new CellLocation(getEndRow(), beginCol);
	}

	public CellLocation getRightTopPos() {
		return new CellLocation(beginRow, getEndCol());
	}

	/**
	 * 平移，大小不变
	 */
	public void offset(int rows, int cols) {
		// No bounds are checked, so the begin row or column can move below 1 or past the grid.
		beginRow += rows;
		beginCol += cols;
	}

	public Area getArea() {
		return new Area(beginRow, beginCol, getEndRow(), getEndCol());
	}

	public boolean isSetTop() {
		return top;
	}

	public boolean isSetBottom() {
		return bottom;
	}

	public boolean isSetLeft() {
		return left;
	}

	public boolean isSetRight() {
		return right;
	}

	public void setTop(boolean b) {
		top = b;
	}

	public void setBottom(boolean b) {
		bottom = b;
	}

	public void setLeft(boolean b) {
		left = b;
	}

	public void setRight(boolean b) {
		right = b;
	}

	public String toString() {
		// Joins the cell ids of the top-left and bottom-right corners with a colon.
		return CellLocation.getCellId(beginRow, beginCol) + ":"
				+ CellLocation.getCellId(getEndRow(), getEndCol());
	}
}
