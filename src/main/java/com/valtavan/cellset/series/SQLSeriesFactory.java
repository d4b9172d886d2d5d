/*
 * Builds a Table from the SQL query described by a SQLSeriesConfig. create loads an optional
 * listener and finds a database session, opening a new one through a session factory when auto
 * connect allows. It then evaluates the parameter expressions, widens '?' marks for sequence
 * values, binds each value, runs the query and passes the ResultSet to populate. populate turns
 * rows into a Table, optionally limited to a row range and with strings re-encoded between
 * charsets. The statement, the result set and any connection opened here are closed in finally.
 */
package com.valtavan.cellset.series;

import com.valtavan.common.DBInfo;
import com.valtavan.common.DBSession;
import com.valtavan.common.ISessionFactory;
import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.common.SQLTool;
import com.valtavan.common.Sentence;
import com.valtavan.dm.Context;
import com.valtavan.dm.Sequence;
import com.valtavan.dm.Table;
import com.valtavan.dm.UPTable;
import com.valtavan.expression.Expression;
import com.valtavan.resources.DataSetMessage;
import com.valtavan.util.EnvUtil;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * 执行SQLSeriesConfig中的查询生成序表；也为其他工厂把结果集转成序表
 *
 */
public class SQLSeriesFactory implements ISeriesFactory {

	/**
	 * Returns null for any config other than SQLSeriesConfig. With isBrife false at most one row
	 * is read and failures give null; with isBrife true the row bounds apply and failures throw.
	 * Each "?" of the SQL takes the value of the parameter expression at the same position; a
	 * sequence value is expanded, so "in (?)" with three members becomes "in (?,?,?)".
	 */
	public Sequence create(Context ctx, ISeriesConfig config, boolean isBrife) {
		if (!(config instanceof SQLSeriesConfig)) {
			return null;
		}

		SQLSeriesConfig sc = (SQLSeriesConfig) config;
		MessageManager mm = DataSetMessage.get();
		ISeriesFactoryListener listener = null;
		String listenerName = config.getListenerClass();
		if (listenerName != null && listenerName.trim().length() > 0) {
			try {
				// The listener class needs a public no-argument constructor; any failure to load
				// or create it becomes a noListener error.
				listener = (ISeriesFactoryListener) Class.forName(listenerName).newInstance();
			} catch (Exception e) {
				throw new RQException(mm.getMessage("error.noListener", listenerName));
			}
		}
		if (listener != null) {
			// beforeCreate runs before the session is looked up, so a listener can still put
			// parameters or connections into ctx.
			listener.beforeCreate(ctx, config);
		}

		PreparedStatement st = null;
		ResultSet rs = null;
		Connection autoCon = null;
		try {
			String dbName = config.getDataSourceName();
			// A blank data source name falls back to the context's default session name; if that
			// is blank too, the request fails.
			if (dbName == null || dbName.trim().length() == 0) {
				dbName = ctx.getDefDBsessionName();
			}
			if (dbName == null || dbName.trim().length() == 0) {
				throw new RQException(mm.getMessage("error.conClosed", dbName));
			}

			DBSession dbs = ctx.getDBSession(dbName);
			// A new session is opened only when none is registered under the name and auto connect
			// is on. Its connection is kept in autoCon so that finally closes it, while sessions
			// already in ctx are left open.
			if (dbs == null && config.getAutoConnected()) {
				ISessionFactory factory = EnvUtil.getDBSessionFactory(dbName, ctx);
				if (factory == null) {
					throw new RQException(mm.getMessage("error.conClosed", dbName));
				}
				dbs = factory.getSession();
				Object autoSession = dbs == null ? null : dbs.getSession();
				if (autoSession instanceof Connection) autoCon = (Connection) autoSession;
			}

			DBInfo info = dbs == null ? null : dbs.getInfo();
			Object con = dbs == null ? null : dbs.getSession();
			// A missing session, a session object that is not a JDBC Connection and a closed
			// connection all end here with the same conClosed error.
			if (!(con instanceof Connection) || ((Connection) con).isClosed()) {
				throw new RQException(mm.getMessage("error.conClosed", info == null ? dbName : info.getName()));
			}

			String dbCharset = null;
			String clientCharset = null;
			boolean tranContent = false;
			boolean tranSentence = false;
			int dbType = 0;
			if (info != null) {
				dbCharset = info.getDBCharset();
				clientCharset = info.getClientCharset();
				tranContent = info.getNeedTranContent();
				tranSentence = info.getNeedTranSentence();
				// Either kind of translation needs both charsets, so a missing one fails before
				// any SQL work starts.
				if ((tranContent || tranSentence) && dbCharset == null) {
					throw new RQException(mm.getMessage("error.fromCharset", info.getName()));
				}
				if ((tranContent || tranSentence) && clientCharset == null) {
					throw new RQException(mm.getMessage("error.toCharset", info.getName()));
				}
				dbType = info.getDBType();
			}

			// 计算参数，序列参数展开为多个问号
			String sql = sc.getSQL();
			int paramCount = sc.getParamCount();
			Object[] values = new Object[paramCount];
			int pos = -1;
			for (int i = 0; i < paramCount; ++i) {
				values[i] = new Expression(ctx, sc.getParamExp(i)).calculate(ctx);
				// pos walks the '?' marks from left to right, one per parameter, and each search
				// resumes just past the previous mark.
				pos = Sentence.indexOf(sql, "?", pos + 1, Sentence.ONLY_PHRASE + Sentence.IGNORE_QUOTE);
				// Example: for "a in (?) and b = ?" with values [1,2,3] and 5, the first '?'
				// becomes "?,?,?" and pos moves onto its last mark, so the next search finds the
				// '?' for b. Sequences of length 0 or 1 keep a single mark.
				if (pos >= 0 && values[i] instanceof Sequence && ((Sequence) values[i]).length() > 1) {
					StringBuffer sb = new StringBuffer("?");
					for (int k = ((Sequence) values[i]).length(); k > 1; --k) {
						sb.append(",?");
					}
					sql = sql.substring(0, pos) + sb + sql.substring(pos + 1);
					pos += sb.length() - 1;
				}
			}

			if (tranSentence) {
				// The whole statement is re-encoded: its bytes in the client charset are decoded
				// as the database charset.
				sql = new String(sql.getBytes(clientCharset), dbCharset);
			}

			try {
				st = ((Connection) con).prepareStatement(sql);
			} catch (SQLException e) {
				throw new RQException(mm.getMessage("error.sqlException", info == null ? dbName : info.getName(),
						e.getMessage()), e);
			}

			// index counts JDBC positions from 1 across the expanded marks, so it matches the
			// widened SQL. In the example above it binds 1, 2 and 3 at positions 1 to 3 and binds
			// 5 at position 4.
			int index = 0;
			for (int i = 0; i < paramCount; ++i) {
				byte type = sc.getParamType(i);
				if (values[i] instanceof Sequence) {
					Sequence seq = (Sequence) values[i];
					// An empty sequence still fills its one '?' with null, which keeps the later
					// positions aligned.
					if (seq.length() == 0) {
						setParam(st, ++index, null, type, dbType, tranContent, dbCharset, clientCharset);
					}
					for (int k = 1, len = seq.length(); k <= len; ++k) {
						setParam(st, ++index, seq.get(k), type, dbType, tranContent, dbCharset, clientCharset);
					}
				} else {
					setParam(st, ++index, values[i], type, dbType, tranContent, dbCharset, clientCharset);
				}
			}

			if (!isBrife) {
				try {
					// Limiting to one row is best effort: if the driver rejects setMaxRows the
					// error is ignored, and populate then reads every row the driver returns.
					st.setMaxRows(1);
				} catch (Exception e) {
				}
			}

			rs = st.executeQuery();
			if (!isBrife) {
				// This short path reads without charset conversion or row bounds.
				return populate(rs, listener, ctx, config, config.isUPTable());
			}

			int beginRow = calcRowBound(sc.getBeginRow(), ctx);
			int endRow = calcRowBound(sc.getEndRow(), ctx);
			// closeResultSet is false because finally closes rs.
			return populate(rs, dbCharset, tranContent, clientCharset, dbType, false, listener, ctx,
					config, config.isUPTable(), beginRow, endRow);
		} catch (RQException e) {
			// With isBrife false, failures are reported as a null result instead of being thrown.
			if (!isBrife) return null;
			throw e;
		} catch (Exception e) {
			if (!isBrife) return null;
			throw new RQException(e.getMessage(), e);
		} finally {
			try {
				if (rs != null) rs.close();
				if (st != null) st.close();
				// Only a connection opened in this call is closed here, and an error while closing
				// is rethrown as an RQException.
				if (autoCon != null) autoCon.close();
			} catch (Exception e) {
				throw new RQException(e.getMessage(), e);
			}
		}
	}

	private static void setParam(PreparedStatement st, int index, Object value, byte type, int dbType,
			boolean tranContent, String dbCharset, String clientCharset) throws SQLException {
		// Strings use the charset-converting overload when content translation is on; all other
		// values are bound with the configured type.
		if (tranContent && value instanceof String) {
			SQLTool.setObject(dbType, st, index, value, dbCharset, clientCharset);
		} else {
			SQLTool.setObject(dbType, st, index, value, type);
		}
	}

	/**
	 * A blank bound gives 0, meaning no bound. Text starting with '=' is an expression whose
	 * number is the row; other text is the row number itself.
	 */
	private static int calcRowBound(String str, Context ctx) {
		if (str == null || str.trim().length() == 0) {
			return 0;
		}

		str = str.trim();
		if (str.charAt(0) == '=') {
			Object value = new Expression(ctx, str.substring(1)).calculate(ctx);
			// A result that is not a number counts as 0, which means no bound.
			return value instanceof Number ? ((Number) value).intValue() : 0;
		}

		// Plain text must be an integer, or parseInt throws; create then turns that into null or
		// an RQException depending on isBrife.
		return Integer.parseInt(str);
	}

	/**
	 * 把结果集的全部行转成序表，不转换字符集
	 */
	public static Table populate(ResultSet rs, ISeriesFactoryListener listener, Context ctx,
			ISeriesConfig config, boolean isUPTable) throws SQLException, UnsupportedEncodingException {
		return populate(rs, null, false, null, 0, false, listener, ctx, config, isUPTable, 0, 0);
	}

	/**
	 * 把结果集转成序表，字段名取列的标签
	 * @param rs 结果集
	 * @param dbCharset 数据库字符集
	 * @param tranContent 串值是否要从数据库字符集转成客户端字符集
	 * @param clientCharset 客户端字符集
	 * @param dbType 数据库类型
	 * @param closeResultSet 是否在读完后关闭结果集，为false时由调用者关闭
	 * @param listener 创建监听器，可为null，生成序表后调用其afterCreate
	 * @param ctx 计算上下文
	 * @param config 系列的构造配置
	 * @param isUPTable 是否生成可更新序表
	 * @param beginRow 起始行，从1开始，小于1时从第一行开始
	 * @param endRow 截止行（含），小于1时取到最后一行
	 * @return Table
	 */
	public static Table populate(ResultSet rs, String dbCharset, boolean tranContent, String clientCharset,
			int dbType, boolean closeResultSet, ISeriesFactoryListener listener, Context ctx,
			ISeriesConfig config, boolean isUPTable, int beginRow, int endRow)
			throws SQLException, UnsupportedEncodingException {
		ResultSetMetaData md = rs.getMetaData();
		int colCount = md.getColumnCount();
		String[] fields = new String[colCount];
		for (int c = 0; c < colCount; ++c) {
			// Column labels rather than column names become the field names, so SQL aliases are
			// kept.
			fields[c] = md.getColumnLabel(c + 1);
		}

		// Conversion needs translation to be on and both charsets to be present.
		boolean convert = tranContent && dbCharset != null && clientCharset != null;
		Table table = new Table(fields);
		// row counts every row fetched. Rows before beginRow are read and dropped, and fetching
		// stops after endRow; for example, beginRow 3 and endRow 5 keep rows 3, 4 and 5 and never
		// fetch row 6.
		for (int row = 1; (endRow < 1 || row <= endRow) && rs.next(); ++row) {
			if (row < beginRow) {
				continue;
			}

			Object[] values = new Object[colCount];
			for (int c = 0; c < colCount; ++c) {
				Object v = rs.getObject(c + 1);
				if (convert && v instanceof String) {
					v = new String(((String) v).getBytes(dbCharset), clientCharset);
				}
				values[c] = v;
			}
			table.newLast(values);
		}

		if (closeResultSet) {
			rs.close();
		}

		if (isUPTable) {
			// Wrapping happens after all rows are loaded, so afterCreate receives the UPTable when
			// isUPTable is set.
			table = new UPTable(table, null);
		}
		if (listener != null) {
			// The listener may change the table before it is returned.
			listener.afterCreate(ctx, config, table);
		}
		return table;
	}
}
