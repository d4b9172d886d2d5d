/*
 * Holds one data source's connection settings, its origin and its session, which getDBSession
 * opens on first use and close releases. Both methods synchronize on the instance, and both keep
 * GV.dsActive in step, so the active data source is always the last one to open a session, until
 * that source is closed.
 */
package com.valtavan.ide.common;

import com.valtavan.common.DBInfo;
import com.valtavan.common.DBSession;
import com.valtavan.common.RQException;

/**
 * IDE中的一个数据源：数据源信息及按需建立的连接。
 * 连接在第一次取会话时建立，建立后本数据源成为当前活动数据源(GV.dsActive)。
 */
public class DataSource {
	/** 来源：用户配置文件中的 */
	public static final byte KIND_LOCAL = 0;
	/** 来源：系统配置文件中的，只读 */
	public static final byte KIND_SYSTEM = 1;
	/** 来源：远程服务器上的 */
	public static final byte KIND_REMOTE = 2;
	/** 来源：语义空间中的 */
	public static final byte KIND_SPACE = 3;

	/** 多维数据库服务器(RalnetiaConfig)的数据库类型 */
	public static final int DBTYPE_OLAP = 101;

	private DBInfo info;
	private byte kind;
	private DBSession session = null;

	public DataSource(DBInfo info) {
		this(info, KIND_LOCAL);
	}

	/**
	 * @param kind 来源，KIND_xxx
	 */
	public DataSource(DBInfo info, byte kind) {
		this.info = info;
		this.kind = kind;
	}

	public DBInfo getDBInfo() {
		return info;
	}

	public String getName() {
		return info.getName();
	}

	/**
	 * 取连接，未连接时先连接
	 * @throws RQException 连接失败时
	 */
	public synchronized DBSession getDBSession() {
		if (session == null) {
			try {
				// RQException is rethrown unchanged and other exceptions are wrapped in one, so
				// callers catch a single type; on failure session stays null and the next call
				// tries again.
				session = info.createSessionFactory().getSession();
			} catch (RQException e) {
				throw e;
			} catch (Exception e) {
				throw new RQException(e.getMessage(), e);
			}
			// This is set only after the session opens, so a failed connection leaves the active
			// data source unchanged.
			GV.dsActive = this;
		}
		return session;
	}

	/**
	 * 断开连接；它是当前活动数据源时不再有活动数据源
	 */
	public synchronized void close() {
		if (session == null) return;
		try {
			session.close();
		} finally {
			session = null;
			if (GV.dsActive == this) GV.dsActive = null;
		}
	}

	public boolean isClosed() {
		return session == null;
	}

	/**
	 * 是否是多维数据库服务器
	 */
	public boolean isOLAP() {
		// A source counts as OLAP only when its type code equals DBTYPE_OLAP (101).
		return info.getDBType() == DBTYPE_OLAP;
	}

	public boolean isSystem() {
		return kind == KIND_SYSTEM;
	}

	public boolean isRemote() {
		return kind == KIND_REMOTE;
	}

	public boolean isSpace() {
		return kind == KIND_SPACE;
	}

	public String toString() {
		return getName();
	}
}
