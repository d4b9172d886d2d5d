// Stand-in for the outside chart engine (chart renderer) that the project calls: the layout of a
// chart, a grid of plot blocks (rows by columns) of equal size.
package com.valtavan.chartengine.cellset;

public class ChartCellSet {
	private int rowCount;
	private short colCount;

	public ChartCellSet(int rowCount, short colCount) {
		this.rowCount = Math.max(rowCount, 1);
		this.colCount = (short) Math.max(colCount, 1);
	}

	public int getRowCount() {
		return rowCount;
	}

	public short getColCount() {
		return colCount;
	}
}
