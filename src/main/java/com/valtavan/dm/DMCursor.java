/*
 * Runs a parameterized query on an open JDBC connection at construction and keeps the statement
 * and result set. It hands rows out in batches as tables whose fields are the column labels,
 * re-decoding SQL text and string values between client and database charsets when the database
 * info asks for it. fetch and skip close the cursor once the result runs out, after which they
 * return nothing more.
 */
package com.valtavan.dm;

import com.valtavan.common.DBInfo;
import com.valtavan.common.DBSession;
import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.common.SQLTool;
import com.valtavan.common.Types;
import com.valtavan.resources.EngineMessage;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * 数据库游标：执行查询后分批取出记录，每批是一个以结果集的列为字段的序表
 */
public class DMCursor {
	/**
	 * This field is static, so setDefFetchSize changes the fetchDefault batch size and the initial
	 * table capacity for all cursors.
	 */
	private static int defFetchSize = 1000; // 缺省每批取的记录数

	private PreparedStatement st;
	private ResultSet rs;
	private String[] fields; // 结果集的列名
	private String dbCharset; // 数据库字符集，内容需要转换时不为null
	private String clientCharset; // 客户端字符集

	/**
	 * 执行查询
	 * @param sql 查询语句，参数用?表示
	 * @param params 参数值，可为null
	 * @param types 参数的数据类型，见Types，可为null
	 * @param dbs 数据库会话，会话必须是打开的JDBC连接
	 * @param opt 选项
	 */
	public DMCursor(String sql, Object[] params, byte[] types, DBSession dbs, String opt) {
		MessageManager mm = EngineMessage.get();
		DBInfo info = dbs == null ? null : dbs.getInfo();
		String dbName = info == null ? "" : info.getName();
		Object con = dbs == null ? null : dbs.getSession();
		try {
			if (!(con instanceof Connection) || ((Connection)con).isClosed()) {
				throw new RQException(mm.getMessage("error.conClosed", dbName));
			}

			int dbType = 0;
			boolean tranSentence = false;
			if (info != null) {
				dbType = info.getDBType();
				tranSentence = info.getNeedTranSentence();
				// Either kind of conversion needs both charset names, and value conversion alone
				// keeps them in fields for fetch.
				if (tranSentence || info.getNeedTranContent()) {
					if (info.getDBCharset() == null) throw new RQException(mm.getMessage("error.fromCharset", dbName));
					if (info.getClientCharset() == null) throw new RQException(mm.getMessage("error.toCharset", dbName));
					if (info.getNeedTranContent()) {
						dbCharset = info.getDBCharset();
						clientCharset = info.getClientCharset();
					}
				}
			}

			// The SQL text is encoded in the client charset and its bytes are read back as the
			// database charset.
			if (tranSentence) sql = new String(sql.getBytes(info.getClientCharset()), info.getDBCharset());
			st = ((Connection)con).prepareStatement(sql);
			int count = params == null ? 0 : params.length;
			for (int i = 0; i < count; ++i) {
				byte type = types == null || types.length <= i ? Types.DT_DEFAULT : types[i];
				SQLTool.setObject(dbType, st, i + 1, params[i], type);
			}

			rs = st.executeQuery();
			ResultSetMetaData md = rs.getMetaData();
			fields = new String[md.getColumnCount()];
			for (int i = 0; i < fields.length; ++i) {
				fields[i] = md.getColumnLabel(i + 1);
			}
		} catch (RQException e) {
			close();
			throw e;
		} catch (Exception e) {
			close();
			throw new RQException(mm.getMessage("error.sqlException", dbName, e.getMessage()), e);
		}
	}

	/**
	 * 关闭结果集和语句，数据库会话不关闭
	 */
	public void close() {
		try {
			if (rs != null) rs.close();
			if (st != null) st.close();
		} catch (SQLException e) {
			throw new RQException(e.getMessage(), e);
		} finally {
			// Nulling both in finally makes a second close do nothing and makes fetch and skip
			// treat the cursor as exhausted.
			rs = null;
			st = null;
		}
	}

	/**
	 * 取出至多n条记录
	 * @param n 记录数
	 * @return 序表，取完后为空表
	 */
	public Table fetch(int n) {
		// Capacity is capped by the default batch size, so a request for Integer.MAX_VALUE rows
		// does not preallocate that many.
		Table table = new Table(fields, Math.min(n, defFetchSize));
		if (rs == null) return table;

		try {
			int colCount = fields.length;
			for (int count = 0; count < n && rs.next(); ++count) {
				Object[] values = new Object[colCount];
				for (int c = 0; c < colCount; ++c) {
					Object v = rs.getObject(c + 1);
					if (dbCharset != null && v instanceof String) {
						v = new String(((String)v).getBytes(dbCharset), clientCharset);
					}
					values[c] = v;
				}
				table.newLast(values);
			}
		} catch (Exception e) {
			close();
			throw new RQException(e.getMessage(), e);
		}

		// Fewer rows than asked means the result set is used up. With n 1000 and 300 rows left,
		// 300 come back and the cursor closes; if exactly n remained, the next call returns an
		// empty table and closes then.
		if (table.length() < n) close();
		return table;
	}

	/**
	 * 按缺省的批大小取记录
	 * @return 序表，取完后为空表
	 */
	public Table fetchDefault() {
		return fetch(defFetchSize);
	}

	/**
	 * 跳过n条记录
	 * @param n 记录数
	 * @return 实际跳过的记录数
	 */
	public int skip(int n) {
		if (rs == null) return 0;
		int count = 0;
		try {
			while (count < n && rs.next()) ++count;
		} catch (SQLException e) {
			close();
			throw new RQException(e.getMessage(), e);
		}
		if (count < n) close();
		return count;
	}

	/**
	 * 取缺省的批大小
	 * @return int
	 */
	public static int getDefFetchSize() {
		return defFetchSize;
	}

	/**
	 * 设置缺省的批大小
	 * @param size 记录数
	 */
	public static void setDefFetchSize(int size) {
		defFetchSize = size;
	}
}
