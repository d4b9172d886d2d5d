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
	 * 解析单元格名称，字母不分大小写；不是合法名称时返回null
	 */
	public static CellLocation parse(String id) {
		if (id == null) {
			return null;
		}
		id = id.trim();
		int len = id.length(), i = 0, col = 0;
		while (i < len && Character.isLetter(id.charAt(i))) {
			char c = Character.toUpperCase(id.charAt(i++));
			if (c < 'A' || c > 'Z') {
				return null;
			}
			col = col * 26 + (c - 'A' + 1);
			if (col > Short.MAX_VALUE) {
				return null;
			}
		}
		if (i == 0 || i == len) {
			return null;
		}
		int row = 0;
		for (; i < len; i++) {
			char c = id.charAt(i);
			if (c < '0' || c > '9' || row > (Integer.MAX_VALUE - 9) / 10) {
				return null;
			}
			row = row * 10 + (c - '0');
		}
		return row == 0 ? null : new CellLocation(row, (short) col);
	}

	/**
	 * 由行号和列号得到单元格名称，如(3, 2)为"B3"
	 */
	public static String getCellId(int row, int col) {
		StringBuffer sb = new StringBuffer();
		for (int c = col; c > 0; c = (c - 1) / 26) {
			sb.insert(0, (char) ('A' + (c - 1) % 26));
		}
		return sb.append(row).toString();
	}

	public String toString() {
		return getCellId(row, col);
	}
}
