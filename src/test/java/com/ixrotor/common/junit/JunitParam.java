/*
 * Holds one parsed line of a parameter file as an array of columns, read by index.
 */
package com.ixrotor.common.junit;

/**
 * 参数文件中的一行参数
 */
public class JunitParam {

	private final String[] values;

	JunitParam(String[] values) {
		this.values = values;
	}

	/**
	 * 取第i列（从0开始），超出该行的列时为空串
	 */
	public String getString(int i) {
		return i < values.length ? values[i] : "";
	}
}
