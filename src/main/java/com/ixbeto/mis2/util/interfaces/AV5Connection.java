package com.ixbeto.mis2.util.interfaces;

import java.sql.Connection;

/**
 * 系统数据库连接的来源
 */
public abstract class AV5Connection {

	/** 数据库类型 */
	protected static String dbType;

	/** 应用端字符集 */
	protected static String systemBytes;

	/** 数据库端字符集 */
	protected static String databaseBytes;

	/**
	 * 取一个数据库连接，取不到时返回null
	 */
	public abstract Connection getConnection();
}
