/*
 * Report-side rectangle that adds only a fixed serialVersionUID to the common Area; columns are
 * shorts.
 */
package com.ixbeto.report4.usermodel;

/**
 * 报表上的矩形区域，行列号从1开始，首尾都包含在内
 */
public class Area extends com.valtavan.common.Area {
	private static final long serialVersionUID = 1L;

	public Area() {
	}

	public Area(int beginRow, short beginCol, int endRow, short endCol) {
		super(beginRow, beginCol, endRow, endCol);
	}
}
