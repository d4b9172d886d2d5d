/*
 * Calls a stored procedure and collects each result set it produces into a table. DbExecute
 * prepares the statement as a call; it is executed once and then walked with getMoreResults until
 * neither a result set nor an update count remains. No result set returns the first update count,
 * one returns its table, and several return a sequence of tables.
 */
package com.valtavan.expression.function.store;

import com.valtavan.common.DBInfo;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.Sequence;
import com.valtavan.dm.Table;
import com.valtavan.expression.DbFunction;
import com.valtavan.expression.Node;
import com.valtavan.resources.EngineMessage;

import java.io.UnsupportedEncodingException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * db.proc(sql,v1,v2,...)
 * 调用存储过程，sql如"{call p(?,?)}"，参数用?表示
 * 返回过程的结果集组成的序表；有多个结果集时返回各序表组成的序列；没有结果集时返回更新的记录数
 * 选项e：出错时不抛出异常，返回null，错误由db.error()取得
 */
public class DbProc extends DbFunction
{
	public Object calculate(Context ctx)
	{
		Object []values = DbExecute.getValues("proc", param, ctx);
		PreparedStatement st = null;
		try {
			st = DbExecute.prepare(dbObj, (String)values[0], values, true);
			boolean isResultSet = st.execute();
			// Only the update count of the first result is kept, and a -1 there becomes 0 in the
			// returned count.
			int updateCount = isResultSet ? -1 : st.getUpdateCount();
			Sequence tables = new Sequence();
			// Results come in the order the procedure produces them; update counts between
			// result sets are skipped.
			while( isResultSet || st.getUpdateCount() != -1 ) {
				if( isResultSet ) {
					ResultSet rs = st.getResultSet();
					try {
						tables.add(toTable(rs));
					} finally {
						// Each result set is closed before moving on, even when reading it fails.
						rs.close();
					}
				}
				isResultSet = st.getMoreResults();
			}

			dbObj.setError(null);
			if( tables.length() == 0 ) {
				return new Integer(Math.max(updateCount, 0));
			}
			return tables.length() == 1 ? tables.get(1) : tables;
		} catch( SQLException e ) {
			return DbExecute.sqlError(dbObj, e, option);
		} finally {
			DbExecute.close(st);
		}
	}

	/**
	 * 把结果集的所有记录读成序表，串按数据源的要求转换字符集，同DMCursor
	 */
	private Table toTable(ResultSet rs) throws SQLException
	{
		ResultSetMetaData md = rs.getMetaData();
		String []fields = new String[md.getColumnCount()];
		for( int i = 0; i < fields.length; ++i ) {
			// Column labels, not column names, become field names, so SQL aliases are used.
			fields[i] = md.getColumnLabel(i + 1);
		}

		DBInfo info = dbObj.getDbSession().getInfo();
		boolean isTran = info != null && info.getNeedTranContent();
		Table table = new Table(fields);
		while( rs.next() ) {
			Object []values = new Object[fields.length];
			for( int c = 0; c < fields.length; ++c ) {
				Object v = rs.getObject(c + 1);
				if( isTran && v instanceof String ) {
					try {
						// Strings are encoded in the database charset and decoded in the client
						// charset, the reverse of the statement conversion in prepare.
						v = new String(((String)v).getBytes(info.getDBCharset()), info.getClientCharset());
					} catch( UnsupportedEncodingException e ) {
						throw new RQException(EngineMessage.get().getMessage("error.fromCharset",
								DbExecute.dbName(dbObj)), e);
					}
				}
				values[c] = v;
			}
			table.newLast(values);
		}
		return table;
	}

	public Node optimize(Context ctx)
	{
		return this;
	}
}
