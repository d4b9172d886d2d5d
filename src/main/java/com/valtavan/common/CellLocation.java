/*
 * Represents one cell as an Area whose begin and end are the same, with the setters changing both
 * in step. It converts between row and column numbers and ids made of uppercase column letters
 * followed by a row number. parse splits an id at the first non-letter and validates each part
 * with parseCol and parseRow. toString and getCellId go the other way through toCol.
 */
package com.valtavan.common;

/**
 * 单元格位置，是只含一格的区域；行列从1开始，格名如A1、AB12
 */
public class CellLocation extends Area {
	public CellLocation(int row, int col) {
		super(row, col, row, col);
	}

	public int getRow() {
		return getBeginRow();
	}

	public void setRow(int row) {
		setBeginRow(row);
		setEndRow(row);
	}

	public int getCol() {
		return getBeginCol();
	}

	public void setCol(int col) {
		setBeginCol(col);
		setEndCol(col);
	}

	/**
	 * 返回格名，如B3
	 */
	public String toString() {
		return getCellId(getRow(), getCol());
	}

	/**
	 * 解析格名，如B3为第3行第2列
	 * @return 不是格名时返回null
	 */
	public static CellLocation parse(String id) {
		if (id == null) return null;
		int len = id.length();
		int i = 0;
		while (i < len && id.charAt(i) >= 'A' && id.charAt(i) <= 'Z') {
			i++;
		}
		// No leading letters, or nothing after them, is not an id, e.g. "12" or "AB".
		if (i == 0 || i == len) return null;
		int col = parseCol(id.substring(0, i));
		int row = parseRow(id.substring(i));
		if (col == -1 || row == -1) return null;
		return new CellLocation(row, col);
	}

	/**
	 * 解析列标，A为1，Z为26，AA为27
	 * @return 不是列标时返回-1
	 */
	public static int parseCol(String label) {
		int len = label == null ? 0 : label.length();
		// At most four letters, so the largest value is ZZZZ = 475254.
		if (len == 0 || len > 4) return -1;
		int col = 0;
		for (int i = 0; i < len; i++) {
			char c = label.charAt(i);
			if (c < 'A' || c > 'Z') return -1;
			// This is base 26 with no zero digit; e.g. AB gives 1*26 + 2 = 28.
			col = col * 26 + (c - 'A' + 1);
		}
		return col;
	}

	/**
	 * 解析行号
	 * @return 不是正整数（或有前导0）时返回-1
	 */
	public static int parseRow(String label) {
		int len = label == null ? 0 : label.length();
		// Nine digits at most keeps 999999999 within int, and the leading-0 test rejects both 0
		// and padded forms such as 03.
		if (len == 0 || len > 9 || label.charAt(0) == '0') return -1;
		int row = 0;
		for (int i = 0; i < len; i++) {
			char c = label.charAt(i);
			if (c < '0' || c > '9') return -1;
			row = row * 10 + (c - '0');
		}
		return row;
	}

	/**
	 * 取列标，1为A，27为AA
	 */
	public static String toCol(int col) {
		StringBuffer sb = new StringBuffer(4);
		for (; col > 0; col = (col - 1) / 26) {
			// col - 1 gives a zero-based digit because no letter stands for zero. For example, 28
			// gives B, then (28-1)/26 = 1 gives A, producing AB. Zero or a negative number gives
			// an empty string.
			sb.insert(0, (char)('A' + (col - 1) % 26));
		}
		return sb.toString();
	}

	public static String toRow(int row) {
		return String.valueOf(row);
	}

	/**
	 * 取格名，如第3行第2列为B3
	 */
	public static String getCellId(int row, int col) {
		return toCol(col) + toRow(row);
	}
}
