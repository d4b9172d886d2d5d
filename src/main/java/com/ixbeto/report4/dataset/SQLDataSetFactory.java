/*
 * Runs a SQL query against a data source and reads the result into a data set; the procedure
 * factory reuses its helpers. createDataSet first evaluates all parameter expressions and the
 * begin and end row expressions. It then connects, binds the parameters by position, caps the row
 * count and passes the result set to toDataSet. connect picks the connection and returns a DBLink
 * that knows how to release it, and the link is closed in finally whatever happens.
 */
package com.ixbeto.report4.dataset;

import com.ixbeto.report4.model.expression.Expression;
import com.ixbeto.report4.model.expression.Variant2;
import com.ixbeto.report4.usermodel.CSQLDataSetConfig;
import com.ixbeto.report4.usermodel.Context;
import com.ixbeto.report4.usermodel.DataSetConfig;
import com.ixbeto.report4.usermodel.IConnectionFactory;
import com.ixbeto.report4.usermodel.SQLDataSetConfig;
import com.valtavan.common.DBSession;
import com.valtavan.common.ISessionFactory;
import com.valtavan.dm.Env;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * SQL数据集工厂：在数据源上执行数据集的语句。语句中的问号依次取各参数表达式的值（按参数的数据类型转换），
 * 复杂SQL数据集的语句中${宏名}换为宏值；起始行、结束行为表达式，其值为从1开始的行号，结束行不大于0时取到最后
 */
public class SQLDataSetFactory implements IDataSetFactory {
	public DataSet createDataSet(Context ctx, DataSetConfig dsc, boolean retrieve) {
		SQLDataSetConfig sdsc = (SQLDataSetConfig) dsc;
		String sql = sdsc.getSQL();
		if (dsc instanceof CSQLDataSetConfig) {
			// Macros are expanded only for the complex SQL type; a plain SQL data set sends
			// "${...}" text unchanged.
			sql = replaceMacros(ctx, sql);
		}
		Object[] params = new Object[sdsc.getParamCount()];
		for (int i = 0; i < params.length; i++) {
			params[i] = paramValue(ctx, sdsc.getParamExp(i), sdsc.getParamType(i));
		}
		int begin = rowNo(ctx, sdsc.getBeginRow());
		int end = rowNo(ctx, sdsc.getEndRow());

		DBLink link = connect(ctx, dsc);
		PreparedStatement ps = null;
		try {
			ps = link.con.prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			if (!retrieve) {
				// Without retrieve only the column metadata is needed, so at most one row is
				// fetched. With an end row, later rows are never read, so the driver stops there.
				ps.setMaxRows(1);
			} else if (end > 0) {
				ps.setMaxRows(end);
			}
			return toDataSet(dsc.getName(), ps.executeQuery(), retrieve, begin, end);
		} catch (SQLException e) {
			throw DataSet.error(dsc.getName(), e);
		} finally {
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException e) {
				}
			}
			link.close();
		}
	}

	/**
	 * 语句中的${宏名}换为计算环境中的宏值，没有值的宏不换
	 */
	static String replaceMacros(Context ctx, String sql) {
		StringBuffer sb = new StringBuffer();
		int pos = 0;
		while (true) {
			// Each pass copies the text before the next "${", then either the macro value or the
			// original placeholder, and resumes after the closing brace. For "a=${x} and b" with x
			// set to 1 the result is "a=1 and b". A "${" without a closing brace ends the scan and
			// stays as text.
			int start = sql.indexOf("${", pos);
			int end = start < 0 ? -1 : sql.indexOf('}', start);
			if (end < 0) {
				break;
			}
			String value = ctx.getMacroValue(sql.substring(start + 2, end));
			sb.append(sql, pos, start).append(value == null ? sql.substring(start, end + 1) : value);
			pos = end + 1;
		}
		return sb.append(sql.substring(pos)).toString();
	}

	/**
	 * 计算参数表达式，串按参数的数据类型转换
	 */
	static Object paramValue(Context ctx, String exp, byte type) {
		Object value = Variant2.getValue(new Expression(ctx, exp).calculate(ctx, false), false, false);
		// Only string results are converted, so a blank string for a numeric parameter is bound as
		// null; other results are bound as they are.
		return value instanceof String ? BuiltinDataSetFactory.getProperData(type, (String) value) : value;
	}

	/**
	 * 计算行号表达式，没有时为0
	 */
	static int rowNo(Context ctx, String exp) {
		if (exp == null || exp.trim().length() == 0) {
			return 0;
		}
		Object value = Variant2.getValue(new Expression(ctx, exp).calculate(ctx, false), false, false);
		// A numeric result is truncated, so 3.7 gives row 3. Text is parsed as an integer and
		// throws NumberFormatException if it is not one.
		return value instanceof Number ? ((Number) value).intValue() : value == null ? 0 : Integer.parseInt(value.toString().trim());
	}

	/**
	 * 把结果集的第begin到第end行（从1开始，end不大于0时到最后）读成数据集
	 */
	static DataSet toDataSet(String name, ResultSet rs, boolean retrieve, int begin, int end) throws SQLException {
		DataSet ds = new DataSet(name);
		try {
			ResultSetMetaData md = rs.getMetaData();
			int colCount = md.getColumnCount();
			for (int c = 1; c <= colCount; c++) {
				ds.addCol(md.getColumnLabel(c), md.getColumnType(c));
			}
			// Rows before begin are read and skipped, and the loop stops once r passes end: with
			// begin 3 and end 5 the data set gets result rows 3, 4 and 5. Columns are built even
			// when retrieve is false.
			for (int r = 1; retrieve && rs.next() && (end <= 0 || r <= end); r++) {
				if (r < begin) {
					continue;
				}
				Row row = ds.addRow();
				for (int c = 1; c <= colCount; c++) {
					row.setData(c, rs.getObject(c));
				}
			}
		} finally {
			// The result set is closed here even when reading fails.
			rs.close();
		}
		return ds;
	}

	/**
	 * 取数据集的数据源的连接：计算环境中已有的连接（用后不关闭），或由连接工厂、登记到引擎的数据源新建的连接（用后关闭）。
	 * 数据集没有数据源名时用缺省数据源
	 */
	static DBLink connect(Context ctx, DataSetConfig dsc) {
		String name = dsc.getDataSourceName();
		if (name == null || name.trim().length() == 0) {
			name = ctx.getDefDataSourceName();
		}
		try {
			// Lookup order is a connection the context already holds, then the context's
			// connection factory, then a session factory registered with Env under the name; the
			// first one found is used.
			Connection con = ctx.getConnection(name);
			if (con != null) {
				return new DBLink(con, false, null);
			}
			IConnectionFactory cf = ctx.getConnectionFactory(name);
			if (cf != null) {
				return new DBLink(cf.getConnection(), true, null);
			}
			ISessionFactory sf = name == null ? null : Env.getDBSessionFactory(name);
			if (sf != null) {
				DBSession session = sf.getSession();
				// The session owns this connection, so the link closes the session rather than the
				// connection.
				return new DBLink((Connection) session.getSession(), false, session);
			}
		} catch (Exception e) {
			throw DataSet.error(dsc.getName(), e);
		}
		throw DataSet.error(dsc.getName(), new SQLException("no data source: " + name));
	}

	/**
	 * 取数用的连接及用后如何释放
	 */
	static class DBLink {
		final Connection con;
		private final boolean closeConnection;
		private final DBSession session;

		DBLink(Connection con, boolean closeConnection, DBSession session) {
			this.con = con;
			this.closeConnection = closeConnection;
			this.session = session;
		}

		void close() {
			try {
				// An exception while releasing is ignored, so close never throws.
				if (session != null) {
					session.close();
				} else if (closeConnection) {
					con.close();
				}
			} catch (Exception e) {
			}
		}
	}
}
