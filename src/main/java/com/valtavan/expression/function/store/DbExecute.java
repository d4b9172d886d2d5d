/*
 * Runs an update statement through JDBC and holds helpers shared by the other db functions.
 * getValues evaluates the statement and its parameters. prepare gets an open connection, converts
 * the statement's charset when the data source asks for it, and binds the parameters. sqlError
 * records a driver failure on the database object, then either throws or returns null. Each
 * successful call clears the stored error, so db.error reports only the latest call.
 */
package com.valtavan.expression.function.store;

import com.valtavan.common.DBInfo;
import com.valtavan.common.DBSession;
import com.valtavan.common.RQException;
import com.valtavan.common.SQLTool;
import com.valtavan.common.Types;
import com.valtavan.dm.Context;
import com.valtavan.dm.DBObject;
import com.valtavan.expression.DbFunction;
import com.valtavan.expression.Expression;
import com.valtavan.expression.IParam;
import com.valtavan.expression.Node;
import com.valtavan.resources.EngineMessage;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * db.execute(sql,v1,v2,...)
 * 执行更新语句，语句中的参数用?表示，依次取v1、v2……，返回更新的记录数
 * 选项e：出错时不抛出异常，返回null，错误由db.error()取得
 */
public class DbExecute extends DbFunction
{
	public Object calculate(Context ctx)
	{
		Object []values = getValues("execute", param, ctx);
		PreparedStatement st = null;
		try {
			// values[0] is the statement, and prepare binds from index 1, so each JDBC parameter
			// index equals its array index.
			st = prepare(dbObj, (String)values[0], values, false);
			int count = st.executeUpdate();
			dbObj.setError(null);
			return new Integer(count);
		} catch (SQLException e) {
			return sqlError(dbObj, e, option);
		} finally {
			// The statement is closed on every outcome; a failure while closing is rethrown as
			// RQException.
			close(st);
		}
	}

	/**
	 * 计算参数，第一个为SQL语句，其后为语句的参数值，db的各函数共用
	 * @param fn 函数名，用于出错信息
	 * @param param 参数
	 * @param ctx 计算上下文
	 * @return 各参数的值，第0个为SQL语句
	 */
	static Object[] getValues(String fn, IParam param, Context ctx)
	{
		ArrayList<Expression> leafList = new ArrayList<Expression>(4);
		if( param != null ) {
			param.getAllLeafExpression(leafList);
		}

		// An empty slot after the statement passes a null value, as in execute(sql,,2).
		if( leafList.size() == 0 || leafList.get(0) == null ) {
			throw new RQException(fn + EngineMessage.get().getMessage("function.invalidParam"));
		}

		Object []values = new Object[leafList.size()];
		for( int i = 0; i < values.length; ++i ) {
			Expression exp = leafList.get(i);
			values[i] = exp == null ? null : exp.calculate(ctx);
		}

		// Only the first value's type is checked; parameter values of any type are handed to
		// SQLTool.
		if( !(values[0] instanceof String) ) {
			throw new RQException(fn + EngineMessage.get().getMessage("function.paramTypeError"));
		}
		return values;
	}

	/**
	 * 取数据库对象的JDBC连接
	 * @throws RQException 会话不是打开的JDBC连接时
	 */
	static Connection getConnection(DBObject db) throws SQLException
	{
		DBSession dbs = db.getDbSession();
		Object con = dbs == null ? null : dbs.getSession();
		// A missing session, a non-JDBC session object and a closed connection all give the same
		// connection-closed error. It is raised as RQException, so option e does not handle it.
		if( !(con instanceof Connection) || ((Connection)con).isClosed() ) {
			throw new RQException(EngineMessage.get().getMessage("error.conClosed", dbName(db)));
		}
		return (Connection)con;
	}

	/**
	 * 准备语句并设置参数，语句按数据源的要求转换字符集，同DMCursor
	 * @param db 数据库对象
	 * @param sql SQL语句
	 * @param values 第1个起为参数值
	 * @param isCall 是否为存储过程调用
	 * @return PreparedStatement
	 */
	static PreparedStatement prepare(DBObject db, String sql, Object []values, boolean isCall) throws SQLException
	{
		Connection con = getConnection(db);
		DBInfo info = db.getDbSession().getInfo();
		int dbType = 0;
		if( info != null ) {
			dbType = info.getDBType();
			if( info.getNeedTranSentence() ) {
				try {
					// The statement is encoded in the client charset and then decoded as the
					// database charset.
					sql = new String(sql.getBytes(info.getClientCharset()), info.getDBCharset());
				} catch( UnsupportedEncodingException e ) {
					throw new RQException(EngineMessage.get().getMessage("error.toCharset", dbName(db)), e);
				}
			}
		}

		PreparedStatement st = isCall ? con.prepareCall(sql) : con.prepareStatement(sql);
		try {
			for( int i = 1; i < values.length; ++i ) {
				// dbType stays 0 when the session has no info, and every value is bound with the
				// default type.
				SQLTool.setObject(dbType, st, i, values[i], Types.DT_DEFAULT);
			}
		} catch( SQLException e ) {
			// The statement is closed before rethrowing, because the caller never receives it and
			// so cannot close it.
			st.close();
			throw e;
		}
		return st;
	}

	/**
	 * 记下错误；有e选项时返回null，否则抛出异常
	 */
	static Object sqlError(DBObject db, SQLException e, String option)
	{
		db.setError(e);
		if( option != null && option.indexOf('e') != -1 ) {
			return null;
		}
		throw new RQException(EngineMessage.get().getMessage("error.sqlException", dbName(db), e.getMessage()), e);
	}

	static String dbName(DBObject db)
	{
		DBSession dbs = db.getDbSession();
		DBInfo info = dbs == null ? null : dbs.getInfo();
		// An empty name is used when no session, info or name is available, so error messages can
		// still be built.
		return info == null || info.getName() == null ? "" : info.getName();
	}

	static void close(PreparedStatement st)
	{
		try {
			if( st != null ) st.close();
		} catch( SQLException e ) {
			throw new RQException(e.getMessage(), e);
		}
	}

	/**
	 * Returns itself: the statement runs when the expression is calculated, every time.
	 */
	public Node optimize(Context ctx)
	{
		return this;
	}
}
