/*
 * Opens JDBC connections from a DBConfig. The constructor loads the configured driver class once,
 * when one is named. Every getSession call then builds a fresh Connection from the URL and
 * optional credentials, and wraps it together with the same config in a DBSession.
 */
package com.valtavan.common;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

/**
 * 按DBConfig用JDBC直接连接数据库的会话工厂
 */
public class DBSessionFactory implements ISessionFactory {
	private DBConfig config; // 配置信息

	/**
	 * 构造函数，加载驱动类
	 * @param config 连接设置
	 * @throws Exception 驱动类找不到时
	 */
	public DBSessionFactory(DBConfig config) throws Exception {
		this.config = config;
		if (StringUtils.isValidString(config.getDriver())) {
			Class.forName(config.getDriver().trim());
		}
	}

	/**
	 * 每次调用打开一个新连接
	 * @return DBSession
	 * @throws Exception
	 */
	public DBSession getSession() throws Exception {
		Properties props = new Properties();
		// A null user or password is left out of the properties rather than stored.
		if (config.getUser() != null) props.setProperty("user", config.getUser());
		if (config.getPassword() != null) props.setProperty("password", config.getPassword());
		Connection con = DriverManager.getConnection(config.getUrl(), props);
		return new DBSession(con, config);
	}
}
