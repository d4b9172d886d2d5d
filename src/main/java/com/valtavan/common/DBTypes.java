/*
 * Maps database type names to int codes, and gives each type its identifier quote characters and
 * its SQL string-literal quoting.
 */
package com.valtavan.common;

/**
 * 数据库类型编码及各类数据库的引号；7未用
 */
public class DBTypes {
	public static final int UNKNOWN = 0;
	public static final int ORACLE = 1;
	public static final int SQLSVR = 2;
	public static final int SYBASE = 3;
	public static final int SQLANY = 4;
	public static final int INFMIX = 5;
	public static final int FOXPRO = 6;
	public static final int FOXBAS = 8;
	public static final int DB2 = 9;
	public static final int MYSQL = 10;
	public static final int KINGBASE = 11;
	public static final int DERBY = 12;

	/**
	 * Each name sits at the index equal to its code. Index 7 holds null, so getDBType never
	 * returns 7.
	 */
	private static final String[] NAMES = { "UNKNOWN", "ORACLE", "SQLSVR", "SYBASE", "SQLANY",
			"INFMIX", "FOXPRO", null, "FOXBAS", "DB2", "MYSQL", "KINGBASE", "DERBY" };

	private DBTypes() {
	}

	/**
	 * 由类型名取编码，不区分大小写
	 * @return 未知的名字返回UNKNOWN
	 */
	public static int getDBType(String name) {
		for (int i = 0; i < NAMES.length; i++) {
			// The null check keeps a null name from matching, so null yields UNKNOWN. For example,
			// "mysql" returns 10.
			if (name != null && name.equalsIgnoreCase(NAMES[i])) return i;
		}
		return UNKNOWN;
	}

	/**
	 * 取标识符（表名、字段名）的左引号
	 */
	public static String getLeftTilde(int dbType) {
		switch (dbType) {
		case SQLSVR:
		case SYBASE:
			return "[";
		case MYSQL:
			return "`";
		default:
			return "\"";
		}
	}

	/**
	 * 取标识符的右引号
	 */
	public static String getRightTilde(int dbType) {
		String left = getLeftTilde(dbType);
		// SQL Server and Sybase close with "]". Every other type closes with the same character it
		// opens with.
		return "[".equals(left) ? "]" : left;
	}

	/**
	 * 把值写成SQL串常量：两边加单引号，值中的单引号写两遍；MySQL中的\也要转义
	 */
	public static String addQuotation(int dbType, String value) {
		if (value == null) return null;
		if (dbType == MYSQL) value = StringUtils.replace(value, "\\", "\\\\");
		// For example, it's becomes 'it''s'. Under MySQL, a\b also becomes 'a\\b'.
		return "'" + StringUtils.replace(value, "'", "''") + "'";
	}
}
