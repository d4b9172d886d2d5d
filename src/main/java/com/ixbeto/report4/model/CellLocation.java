/*
 * Holds a report cell's row and column, with no setters, and converts to and from names through
 * com.valtavan.common.CellLocation.
 */
package com.ixbeto.report4.model;

/**
 * 单元格位置，名称如"B3"：列号用字母表示（A为1，Z为26，AA为27），后跟行号
 */
public class CellLocation {
	private int row;
	private short col;

	public CellLocation(int row, short col) {
		this.row = row;
		this.col = col;
	}

	public int getRow() {
		return row;
	}

	public short getCol() {
		return col;
	}

	/**
	 * 解析单元格名称，不是合法名称时返回null
	 */
	public static CellLocation parse(String id) {
		com.valtavan.common.CellLocation cl = com.valtavan.common.CellLocation.parse(id);
		// The column is narrowed to short by a cast; a parsed column above 32767 would wrap to a
		// negative value.
		return cl == null ? null : new CellLocation(cl.getRow(), (short) cl.getCol());
	}

	/**
	 * 由行号和列号得到单元格名称，如(3, 2)为"B3"
	 */
	public static String getCellId(int row, int col) {
		return com.valtavan.common.CellLocation.getCellId(row, col);
	}

	public String toString() {
		// The short column widens back to int for the name lookup.
		return getCellId(row, col);
	}
}
