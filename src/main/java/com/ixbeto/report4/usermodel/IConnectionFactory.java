/*
 * Supplies JDBC connections; getConnection may throw any Exception to its caller.
 */
package com.ixbeto.report4.usermodel;

import java.sql.Connection;

/**
 * 数据库连接工厂
 */
public interface IConnectionFactory {
	public Connection getConnection() throws Exception;
}
