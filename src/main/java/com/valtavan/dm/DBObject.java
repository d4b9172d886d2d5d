/*
 * Wraps a database session for expressions. query runs a select through a DMCursor and returns
 * every row as a table, while update writes sequence members back to a table: it tries an update
 * on the key columns and inserts when no row changed. The last SQLException from update is kept in
 * error and cleared on success, so callers using the e option can read it afterwards.
 */
package com.valtavan.dm;

import com.valtavan.common.DBInfo;
import com.valtavan.common.DBSession;
import com.valtavan.common.RQException;
import com.valtavan.common.SQLTool;
import com.valtavan.common.Types;
import com.valtavan.expression.Expression;
import com.valtavan.resources.EngineMessage;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;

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
			// Integer.MAX_VALUE asks for all rows, and the finally block closes the cursor's
			// statement even if fetching fails.
			return cursor.fetch(Integer.MAX_VALUE);
		} finally {
			cursor.close();
		}
	}

	/**
	 * 用序列的成员更新数据库表：对每个成员计算各字段的值，按键字段修改表中的记录，
	 * 表中没有此键的记录时插入。键字段为序列主键中列出的字段，没有时为第一个字段
	 * @param seq 序列
	 * @param table 表名
	 * @param fields 字段照参数中的写法
	 * @param cols 字段名
	 * @param exps 各字段的值表达式，对成员计算
	 * @param opt 选项，e：出错时不抛出异常，错误由getError取得
	 * @param ctx 计算上下文
	 */
	public void update(Sequence seq, String table, String []fields, String []cols, Expression []exps,
			String opt, Context ctx) {
		DataStruct ds = seq.dataStruct();
		String []primary = ds == null ? null : ds.getPrimary();
		ArrayList<Integer> keys = new ArrayList<Integer>(), others = new ArrayList<Integer>();
		// Columns named in the primary key of the sequence's data structure become keys; for cols
		// [id,name,age] with primary [id], keys holds 0 and others holds 1 and 2.
		for (int i = 0; i < cols.length; ++i) {
			boolean isKey = primary != null && Arrays.asList(primary).contains(cols[i]);
			(isKey ? keys : others).add(i);
		}
		// When no column matches the primary key, the first non-key column is moved over to serve
		// as the key.
		if (keys.isEmpty()) keys.add(others.remove(0));
		ArrayList<Integer> sets = others.isEmpty() ? keys : others; // 只有键字段时把键设成自己，用来判断记录在不在

		if (dbSession == null) throw new RQException(EngineMessage.get().getMessage("error.conClosed", ""));
		// The example above yields update T set name=?,age=? where id=?, with each name passed
		// through getField.
		StringBuffer upd = new StringBuffer("update " + dbSession.getField(table) + " set ");
		for (int k = 0; k < sets.size(); ++k) {
			upd.append(k == 0 ? "" : ",").append(dbSession.getField(cols[sets.get(k)])).append("=?");
		}
		upd.append(" where ");
		for (int k = 0; k < keys.size(); ++k) {
			upd.append(k == 0 ? "" : " and ").append(dbSession.getField(cols[keys.get(k)])).append("=?");
		}

		StringBuffer ins = new StringBuffer("insert into " + dbSession.getField(table) + "(");
		StringBuffer marks = new StringBuffer();
		for (int i = 0; i < cols.length; ++i) {
			ins.append(i == 0 ? "" : ",").append(dbSession.getField(cols[i]));
			marks.append(i == 0 ? "?" : ",?");
		}
		ins.append(") values(").append(marks).append(')');

		Object con = dbSession == null ? null : dbSession.getSession();
		DBInfo info = dbSession == null ? null : dbSession.getInfo();
		String dbName = info == null || info.getName() == null ? "" : info.getName();
		int dbType = info == null ? 0 : info.getDBType();
		PreparedStatement updSt = null, insSt = null;
		try {
			if (!(con instanceof Connection) || ((Connection)con).isClosed()) {
				throw new RQException(EngineMessage.get().getMessage("error.conClosed", dbName));
			}

			updSt = ((Connection)con).prepareStatement(upd.toString());
			insSt = ((Connection)con).prepareStatement(ins.toString());
			for (int r = 1, len = seq.length(); r <= len; ++r) {
				Object []values = new Object[cols.length];
				for (int i = 0; i < cols.length; ++i) {
					values[i] = seq.calc(r, exps[i], ctx);
				}

				// Parameters are bound set columns first and then keys, matching the placeholder
				// order of the update text, so the example binds values 1, 2 and then 0.
				int p = 1;
				for (int i : sets) SQLTool.setObject(dbType, updSt, p++, values[i], Types.DT_DEFAULT);
				for (int i : keys) SQLTool.setObject(dbType, updSt, p++, values[i], Types.DT_DEFAULT);
				// An update that touches no rows means the key is absent, so the same values are
				// bound to every column of the insert.
				if (updSt.executeUpdate() == 0) {
					for (int i = 0; i < cols.length; ++i) {
						SQLTool.setObject(dbType, insSt, i + 1, values[i], Types.DT_DEFAULT);
					}
					insSt.executeUpdate();
				}
			}
			error = null;
		} catch (SQLException e) {
			error = e;
			// Without e in opt the error is rethrown wrapped; with it the method returns normally
			// and the error stays readable from getError.
			if (opt == null || opt.indexOf('e') == -1) {
				throw new RQException(EngineMessage.get().getMessage("error.sqlException", dbName, e.getMessage()), e);
			}
		} finally {
			try {
				if (updSt != null) updSt.close();
				if (insSt != null) insSt.close();
			} catch (SQLException e) {
				throw new RQException(e.getMessage(), e);
			}
		}
	}
}
