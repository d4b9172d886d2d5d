/*
 * Maps database type codes to display names in an array indexed by the code.
 */
package com.valtavan.ide.common;

import com.valtavan.common.DBTypes;

/**
 * 数据库类型的显示名
 */
public class DBTypeEx {
	/**
	 * The array is sized by DERBY, so any code above DERBY, below 0, or without a name set falls
	 * back to "Unknown".
	 */
	private static final String[] NAMES = new String[DBTypes.DERBY + 1];
	static {
		NAMES[DBTypes.UNKNOWN] = "Unknown";
		NAMES[DBTypes.ORACLE] = "Oracle";
		NAMES[DBTypes.SQLSVR] = "SQL Server";
		NAMES[DBTypes.SYBASE] = "Sybase";
		NAMES[DBTypes.SQLANY] = "SQL Anywhere";
		NAMES[DBTypes.INFMIX] = "Informix";
		NAMES[DBTypes.FOXPRO] = "FoxPro";
		NAMES[DBTypes.FOXBAS] = "FoxBase";
		NAMES[DBTypes.DB2] = "DB2";
		NAMES[DBTypes.MYSQL] = "MySQL";
		NAMES[DBTypes.KINGBASE] = "Kingbase";
		NAMES[DBTypes.DERBY] = "Derby";
	}

	private DBTypeEx() {
	}

	/**
	 * @param dbType 数据库类型，见DBTypes
	 * @return 没有名字的类型返回"Unknown"
	 */
	public static String getDBName(int dbType) {
		if (dbType < 0 || dbType >= NAMES.length || NAMES[dbType] == null) return NAMES[DBTypes.UNKNOWN];
		return NAMES[dbType];
	}
}
