/*
 * Stores one data set row as an array of cell values, addressed by column numbers that start at 1.
 */
package com.ixbeto.report4.dataset;

import java.io.Serializable;

/**
 * 数据集的一行，列号从1开始
 */
public class Row implements Serializable {
	private static final long serialVersionUID = 1L;

	private Object[] data;

	Row(int colCount) {
		data = new Object[colCount];
	}

	/**
	 * 设置第col列的值，行建成后才加的列在此时补上
	 */
	public void setData(int col, Object value) {
		// Writing past the end enlarges the array to exactly col slots: a row built with 2 columns
		// and then given column 4 grows to length 4, leaving column 3 null.
		if (col > data.length) {
			Object[] tmp = new Object[col];
			System.arraycopy(data, 0, tmp, 0, data.length);
			data = tmp;
		}
		data[col - 1] = value;
	}

	public Object getData(int col) {
		return col > data.length ? null : data[col - 1];
	}
}
