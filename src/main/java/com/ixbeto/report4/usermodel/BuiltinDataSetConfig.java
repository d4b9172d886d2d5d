/*
 * Data set definition carrying its data inline: column names, per-column type codes and rows of
 * string values; Engine picks BuiltinDataSetFactory for it.
 */
package com.ixbeto.report4.usermodel;

/**
 * 内建数据集定义：数据直接保存在报表中
 */
public class BuiltinDataSetConfig extends DataSetConfig {
	private static final long serialVersionUID = 1L;

	private String[] colNames;
	private byte[] colTypes;
	private String[][] values;

	public String[] getColNames() {
		return colNames;
	}

	public void setColNames(String[] colNames) {
		this.colNames = colNames;
	}

	/** 各列的数据类型，见Types */
	public byte[] getColType() {
		return colTypes;
	}

	public void setColTypes(byte[] colTypes) {
		this.colTypes = colTypes;
	}

	/** 按行保存的数据 */
	public String[][] getValues() {
		return values;
	}

	/**
	 * Indexed as values[row][column]; the arrays are stored by reference, with no check that rows
	 * match the column count.
	 */
	public void setValues(String[][] values) {
		this.values = values;
	}
}
