/*
 * Holds a block of merged cells as its start row and column and the number of rows and columns it
 * spans. No value is checked, and the no-argument constructor leaves all four at 0.
 */
package com.valtavan.cellset;

public class MergeArea {
	private int startRow;
	private int startCol;
	private int rowMergedCount;
	private int colMergedCount;
	
	public MergeArea(){
		
	}

	/**
	 * Arguments are stored as given, in the order start row, start column, row count, column
	 * count.
	 */
	public MergeArea(int startRow, int startCol, int rowMergedCount,
			int colMergedCount) {
		super();
		this.startRow = startRow;
		this.startCol = startCol;
		this.rowMergedCount = rowMergedCount;
		this.colMergedCount = colMergedCount;
	}

	public int getColMergedCount() {
		return colMergedCount;
	}

	public int getRowMergedCount() {
		return rowMergedCount;
	}

	public int getStartCol() {
		return startCol;
	}

	public int getStartRow() {
		return startRow;
	}

	public void setColMergedCount(int colMergedCount) {
		this.colMergedCount = colMergedCount;
	}

	public void setRowMergedCount(int rowMergedCount) {
		this.rowMergedCount = rowMergedCount;
	}

	public void setStartCol(int startCol) {
		this.startCol = startCol;
	}

	public void setStartRow(int startRow) {
		this.startRow = startRow;
	}
	
	
}
