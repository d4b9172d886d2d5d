/*
 * Holds the byte codes for data types and two range tests over them; the tests rely on numeric
 * codes 1 to 7 and date codes 8 to 10 staying contiguous.
 */
package com.valtavan.common;

/**
 * 数据类型编码；n+50为该类型的数组（如存储过程的序列参数），101为游标或未知类型
 */
public class Types {
	public static final byte DT_DEFAULT = 0; // 缺省，不指定类型
	public static final byte DT_INT = 1;
	public static final byte DT_LONG = 2;
	public static final byte DT_SHORT = 3;
	public static final byte DT_BIGINT = 4;
	public static final byte DT_FLOAT = 5;
	public static final byte DT_DOUBLE = 6;
	public static final byte DT_DECIMAL = 7;
	public static final byte DT_DATE = 8;
	public static final byte DT_TIME = 9;
	public static final byte DT_DATETIME = 10;
	public static final byte DT_STRING = 11;

	private Types() {
	}

	/**
	 * 是否是数值类型（整数、浮点数、定点数）
	 */
	public static boolean isNumberType(byte type) {
		// DT_DEFAULT 0 and DT_STRING 11 fall outside both ranges.
		return type >= DT_INT && type <= DT_DECIMAL;
	}

	/**
	 * 是否是日期、时间或日期时间类型
	 */
	public static boolean isDateType(byte type) {
		return type >= DT_DATE && type <= DT_DATETIME;
	}
}
