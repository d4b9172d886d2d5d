/*
 * Holds one data source's settings and opens plain JDBC connections from them. Only driver, url,
 * user and password take part in getConnection; the type code and the two charsets are carried for
 * callers.
 */
package com.ixrotor.ngr.data.model;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * 数据源配置（mis2datasourceConfig.xml 的一个 datasource 元素），按配置直接建立JDBC连接
 */
public class MyDataSource {

	private int dbType;
	private String driver;
	private String url;
	private String user;
	private String password;
	private String clientCharset;
	private String dbCharset;

	/**
	 * 建立一个新连接
	 */
	public Connection getConnection() throws SQLException {
		// The driver class is loaded by name first so that drivers which register themselves on
		// loading are known to DriverManager. A missing class is rethrown as SQLException with the
		// driver name, so callers handle one exception type.
		try {
			Class.forName(driver);
		} catch (ClassNotFoundException e) {
			throw new SQLException("找不到数据库驱动：" + driver, e);
		}
		// Each call opens a new connection that the caller must close; nothing here pools or
		// caches it.
		return DriverManager.getConnection(url, user, password);
	}

	public int getDBType() {
		return dbType;
	}

	public void setDBType(int dbType) {
		this.dbType = dbType;
	}

	public void setDriver(String driver) {
		this.driver = driver;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getClientCharset() {
		return clientCharset;
	}

	public void setClientCharset(String clientCharset) {
		this.clientCharset = clientCharset;
	}

	public String getDBCharset() {
		return dbCharset;
	}

	public void setDBCharset(String dbCharset) {
		this.dbCharset = dbCharset;
	}
}
