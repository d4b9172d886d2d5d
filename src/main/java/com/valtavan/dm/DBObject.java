package com.valtavan.dm;

import com.valtavan.common.DBSession;

import java.sql.SQLException;

/**
 * 数据库对象，表达式中的数据库句柄，成员函数通过它访问数据库会话
 */
public class DBObject {
	private DBSession dbSession; // 数据库会话
	private SQLException error; // 最近一次执行的错误，成功时为null

	/**
	 * 构造函数
	 * @param dbSession 数据库会话
	 */
	public DBObject(DBSession dbSession) {
		this.dbSession = dbSession;
	}

	/**
	 * 取数据库会话
	 * @return DBSession
	 */
	public DBSession getDbSession() {
		return dbSession;
	}

	/**
	 * 取最近一次执行的错误，db.error()读它
	 * @return SQLException 成功时返回null
	 */
	public SQLException getError() {
		return error;
	}

	/**
	 * 记下最近一次执行的错误
	 * @param error 错误，成功时为null
	 */
	public void setError(SQLException error) {
		this.error = error;
	}

	/**
	 * 执行查询，取出所有记录
	 * @param sql 查询语句，参数用?表示
	 * @param params 参数值，可为null
	 * @param types 参数的数据类型，见com.valtavan.common.Types，可为null
	 * @param opt 选项
	 * @param ctx 计算上下文
	 * @return 以结果集的列为字段的序表
	 */
	public Table query(String sql, Object[] params, byte[] types, String opt, Context ctx) {
		DMCursor cursor = new DMCursor(sql, params, types, dbSession, opt);
		try {
			return cursor.fetch(Integer.MAX_VALUE);
		} finally {
			cursor.close();
		}
	}
}
