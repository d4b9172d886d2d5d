/*
 * Maps between JDBC types, report data type codes and Java values. getTypeBySQLType turns a
 * java.sql.Types constant into a report code. getProperData parses a string into the Java object
 * for a report code, and the codes come from the statically imported common Types class.
 */
package com.ixbeto.report4.usermodel;

import java.math.BigDecimal;
import java.math.BigInteger;

import static com.valtavan.common.Types.*;

/**
 * 报表的数据类型，类型编码见com.valtavan.common.Types
 */
public class Types {
	/**
	 * The private constructor prevents instances, since the class offers only static methods.
	 */
	private Types() {
	}

	/**
	 * 由java.sql.Types的类型取报表的数据类型，不认识的类型为DT_DEFAULT
	 */
	public static int getTypeBySQLType(int sqlType) {
		switch (sqlType) {
		case java.sql.Types.INTEGER:
			return DT_INT;
		case java.sql.Types.BIGINT:
			return DT_LONG;
		case java.sql.Types.SMALLINT:
		case java.sql.Types.TINYINT:
			return DT_SHORT;
		case java.sql.Types.REAL:
			return DT_FLOAT;
		// JDBC FLOAT is double precision, so it maps to DT_DOUBLE, while REAL maps to DT_FLOAT.
		case java.sql.Types.FLOAT:
		case java.sql.Types.DOUBLE:
			return DT_DOUBLE;
		case java.sql.Types.NUMERIC:
		case java.sql.Types.DECIMAL:
			return DT_DECIMAL;
		case java.sql.Types.DATE:
			return DT_DATE;
		case java.sql.Types.TIME:
			return DT_TIME;
		case java.sql.Types.TIMESTAMP:
			return DT_DATETIME;
		case java.sql.Types.CHAR:
		case java.sql.Types.VARCHAR:
		case java.sql.Types.LONGVARCHAR:
		case java.sql.Types.NCHAR:
		case java.sql.Types.NVARCHAR:
		case java.sql.Types.LONGNVARCHAR:
		case java.sql.Types.CLOB:
			return DT_STRING;
		default:
			return DT_DEFAULT;
		}
	}

	/**
	 * 把串转换为给定数据类型的值；串为null时返回null，缺省类型和串类型原样返回
	 * 日期串的格式为yyyy-MM-dd，时间串为HH:mm:ss，日期时间串为yyyy-MM-dd HH:mm:ss
	 */
	public static Object getProperData(byte type, String value) {
		if (value == null) {
			return null;
		}
		// Parsing uses the trimmed text, so " 12 " as DT_INT gives 12, but the default branch
		// returns the untrimmed original. Unparsable text makes the parser throw an
		// IllegalArgumentException or its subclass NumberFormatException.
		String s = value.trim();
		switch (type) {
		case DT_INT:
			return Integer.valueOf(s);
		case DT_LONG:
			return Long.valueOf(s);
		case DT_SHORT:
			return Short.valueOf(s);
		case DT_BIGINT:
			return new BigInteger(s);
		case DT_FLOAT:
			return Float.valueOf(s);
		case DT_DOUBLE:
			return Double.valueOf(s);
		case DT_DECIMAL:
			return new BigDecimal(s);
		case DT_DATE:
			return java.sql.Date.valueOf(s);
		case DT_TIME:
			return java.sql.Time.valueOf(s);
		case DT_DATETIME:
			return java.sql.Timestamp.valueOf(s);
		default:
			return value;
		}
	}
}
