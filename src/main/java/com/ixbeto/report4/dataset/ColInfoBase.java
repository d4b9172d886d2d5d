/*
 * Holds the fixed name and java.sql.Types code of one data set column, which DataSet keeps in
 * adding order and reads back through these accessors.
 */
package com.ixbeto.report4.dataset;

import java.io.Serializable;

/**
 * 数据集的列信息：列名及数据类型，数据类型为java.sql.Types的编码
 */
public class ColInfoBase implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String colName;
	private final int dataType;

	public ColInfoBase(String colName, int dataType) {
		this.colName = colName;
		this.dataType = dataType;
	}

	public String getColName() {
		return colName;
	}

	/** 列的数据类型，java.sql.Types的编码 */
	public int getDataType() {
		return dataType;
	}
}
