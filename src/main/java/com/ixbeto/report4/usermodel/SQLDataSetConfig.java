/*
 * Describes a data set read by an SQL statement: the statement, a schema, begin and end row
 * expressions, and parameters kept in two parallel lists of expressions and data type codes.
 */
package com.ixbeto.report4.usermodel;

import java.util.ArrayList;

/**
 * SQL数据集定义。参数按加入顺序对应语句中的问号
 */
public class SQLDataSetConfig extends DataSetConfig {
	private static final long serialVersionUID = 1L;

	private String sql;
	private String schema;
	private String beginRow, endRow;
	private ArrayList<String> paramExps = new ArrayList<String>();
	private ArrayList<Byte> paramTypes = new ArrayList<Byte>();

	public String getSQL() {
		return sql;
	}

	public void setSQL(String sql) {
		this.sql = sql;
	}

	public String getSchema() {
		return schema;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	/** 取数的起始行表达式 */
	public String getBeginRow() {
		return beginRow;
	}

	public void setBeginRow(String beginRow) {
		this.beginRow = beginRow;
	}

	/** 取数的结束行表达式 */
	public String getEndRow() {
		return endRow;
	}

	public void setEndRow(String endRow) {
		this.endRow = endRow;
	}

	/**
	 * 加入一个参数
	 * @param exp 参数表达式
	 * @param dataType 参数的数据类型，见Types
	 */
	public void addParam(String exp, byte dataType) {
		// Appending to both lists in one call keeps them the same length, so getParamCount can
		// read just the expression list; an out-of-range i in either getter throws
		// IndexOutOfBoundsException.
		paramExps.add(exp);
		paramTypes.add(Byte.valueOf(dataType));
	}

	public int getParamCount() {
		return paramExps.size();
	}

	public String getParamExp(int i) {
		return paramExps.get(i);
	}

	public byte getParamType(int i) {
		return paramTypes.get(i).byteValue();
	}
}
