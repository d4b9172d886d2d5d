/*
 * Pairs a connection object with the data-source info it came from. The connection is held as
 * Object. close tells a JDBC Connection from an OLAP server with instanceof and turns each kind's
 * checked exception into RQException; any other object is left untouched. getField reads the
 * info's quoting setting to write names for statements.
 */
package com.valtavan.common;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.datasource.IEssOlapServer;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * 数据库会话：JDBC连接（java.sql.Connection）或OLAP服务器，及其数据源信息
 */
public class DBSession {
	private Object session; // 连接
	private DBInfo info; // 数据源信息

	/**
	 * 构造函数
	 * @param session 连接
	 * @param info 数据源信息
	 */
	public DBSession(Object session, DBInfo info) {
		this.session = session;
		this.info = info;
	}

	/**
	 * 关闭JDBC连接，或退出OLAP服务器的登录
	 */
	public void close() {
		if (session instanceof Connection) {
			try {
				((Connection)session).close();
			} catch (SQLException e) {
				throw new RQException(e.getMessage(), e);
			}
		} else if (session instanceof IEssOlapServer && ((IEssOlapServer)session).isConnected()) {
			try {
				((IEssOlapServer)session).disconnect();
			} catch (EssException e) {
				throw new RQException(e.getMessage(), e);
			}
		}
	}

	/**
	 * 取字段名在语句中的写法：数据源要求加引号时加上数据库的引号
	 * @param name 字段名或表名
	 * @return String
	 */
	public String getField(String name) {
		// Only a DBConfig carries the quoting flag; any other info returns the name unchanged.
		// With quoting on, the name is wrapped in the left and right quote characters that DBTypes
		// gives for the type.
		if (info instanceof DBConfig && ((DBConfig)info).isAddTilde()) {
			int dbType = info.getDBType();
			return DBTypes.getLeftTilde(dbType) + name + DBTypes.getRightTilde(dbType);
		}
		return name;
	}

	/**
	 * 取数据源信息
	 * @return DBInfo
	 */
	public DBInfo getInfo() {
		return info;
	}

	/**
	 * 取连接
	 * @return Object
	 */
	public Object getSession() {
		return session;
	}
}
