/*
 * Adds only its own serialVersionUID; Engine.factoryOf treats it as an SQL data set.
 */
package com.ixbeto.report4.usermodel;

/**
 * 复杂SQL数据集定义，语句中可含宏
 */
public class CSQLDataSetConfig extends SQLDataSetConfig {
	private static final long serialVersionUID = 1L;
}
