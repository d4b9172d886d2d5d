/*
 * Binds one PreparedStatement parameter. A null value is bound as SQL NULL of a mapped JDBC type.
 * Otherwise the value is converted through Variant.convert for types up to DT_STRING, then bound
 * with a setter chosen by its Java class. The character-set form re-decodes strings first and then
 * binds with Types.DT_DEFAULT.
 */
package com.valtavan.common;

import com.valtavan.util.Variant;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;

/**
 * 给语句设置参数的工具
 */
public class SQLTool {
	private SQLTool() {
	}

	/**
	 * 按数据类型设置语句参数：值先转成该类型（串先解析），转不了的交给驱动转换
	 * @param dbType 数据库类型，见DBTypes（各类数据库目前按同样方式设置）
	 * @param st 语句
	 * @param index 参数位置，从1开始
	 * @param value 参数值
	 * @param type 数据类型，见Types；n+50为类型n的数组参数的元素
	 * @throws SQLException
	 */
	public static void setObject(int dbType, PreparedStatement st, int index, Object value, byte type)
			throws SQLException {
		// Array element types fold onto their base type, so 51 becomes 1, while 50 and 101 upward
		// stay unchanged.
		if (type > 50 && type < 101) type -= 50;
		if (value == null) {
			st.setNull(index, getSQLType(type));
			return;
		}

		Object v = type > Types.DT_STRING ? value : Variant.convert(value, type);
		if (v instanceof BigInteger) {
			// PreparedStatement has no BigInteger setter, so the value goes in as a BigDecimal.
			st.setBigDecimal(index, new BigDecimal((BigInteger)v));
		} else if (v instanceof Date && !(v instanceof java.sql.Date || v instanceof Time || v instanceof Timestamp)) {
			// A plain java.util.Date is bound as a Timestamp carrying its full millisecond time.
			// The java.sql subclasses pass through unchanged.
			st.setTimestamp(index, new Timestamp(((Date)v).getTime()));
		} else {
			st.setObject(index, v);
		}
	}

	/**
	 * 设置语句参数，串值从客户端字符集转成数据库字符集
	 * @param dbType 数据库类型
	 * @param st 语句
	 * @param index 参数位置，从1开始
	 * @param value 参数值
	 * @param fromCharset 数据库字符集
	 * @param toCharset 客户端字符集
	 * @throws SQLException
	 */
	public static void setObject(int dbType, PreparedStatement st, int index, Object value,
			String fromCharset, String toCharset) throws SQLException {
		if (value instanceof String) {
			try {
				// The string is encoded in toCharset, and those bytes are read back as
				// fromCharset.
				value = new String(((String)value).getBytes(toCharset), fromCharset);
			} catch (java.io.UnsupportedEncodingException e) {
				throw new RQException(e.getMessage(), e);
			}
		}
		setObject(dbType, st, index, value, Types.DT_DEFAULT);
	}

	private static int getSQLType(byte type) {
		switch (type) {
		case Types.DT_INT: return java.sql.Types.INTEGER;
		case Types.DT_LONG: return java.sql.Types.BIGINT;
		case Types.DT_SHORT: return java.sql.Types.SMALLINT;
		case Types.DT_BIGINT: return java.sql.Types.NUMERIC;
		case Types.DT_FLOAT: return java.sql.Types.REAL;
		case Types.DT_DOUBLE: return java.sql.Types.DOUBLE;
		case Types.DT_DECIMAL: return java.sql.Types.DECIMAL;
		case Types.DT_DATE: return java.sql.Types.DATE;
		case Types.DT_TIME: return java.sql.Types.TIME;
		case Types.DT_DATETIME: return java.sql.Types.TIMESTAMP;
		default: return java.sql.Types.VARCHAR;
		}
	}
}
