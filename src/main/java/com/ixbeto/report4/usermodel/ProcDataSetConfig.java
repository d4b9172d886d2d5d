/*
 * Describes a data set filled by a stored procedure call: the call statement, begin and end row
 * expressions, and a parameter list. Each parameter is spread over four parallel lists
 * (expression, data type, mode and output name), and addParam appends to all four together. Index
 * i of every list therefore belongs to the same parameter.
 */
package com.ixbeto.report4.usermodel;

import java.util.ArrayList;

/**
 * 存储过程数据集定义
 */
public class ProcDataSetConfig extends DataSetConfig {
	private static final long serialVersionUID = 1L;

	private String sql;
	private String beginRow, endRow;
	private ArrayList<String> paramExps = new ArrayList<String>();
	private ArrayList<Byte> paramTypes = new ArrayList<Byte>();
	private ArrayList<Byte> paramModes = new ArrayList<Byte>();
	private ArrayList<String> outParamNames = new ArrayList<String>();

	/** 调用存储过程的语句 */
	public String getSQL() {
		return sql;
	}

	public void setSQL(String sql) {
		this.sql = sql;
	}

	public String getBeginRow() {
		return beginRow;
	}

	public void setBeginRow(String beginRow) {
		this.beginRow = beginRow;
	}

	public String getEndRow() {
		return endRow;
	}

	public void setEndRow(String endRow) {
		this.endRow = endRow;
	}

	/**
	 * 加入一个参数
	 * @param exp 参数表达式
	 * @param dataType 数据类型
	 * @param mode 输入或输出
	 * @param outName 输出参数的结果名
	 */
	public void addParam(String exp, byte dataType, byte mode, String outName) {
		paramExps.add(exp);
		paramTypes.add(Byte.valueOf(dataType));
		paramModes.add(Byte.valueOf(mode));
		outParamNames.add(outName);
	}

	/**
	 * Counts only the expression list, which is enough because addParam keeps all four lists the
	 * same length; every indexed getter throws IndexOutOfBoundsException for i outside 0 to
	 * count-1.
	 */
	public int getParamCount() {
		return paramExps.size();
	}

	public String getParamExp(int i) {
		return paramExps.get(i);
	}

	public byte getParamType(int i) {
		return paramTypes.get(i).byteValue();
	}

	public byte getParamMode(int i) {
		return paramModes.get(i).byteValue();
	}

	public String getOutParamName(int i) {
		return outParamNames.get(i);
	}
}
