/*
 * Each instance owns at most one connection and one open statement. getConnection opens the
 * connection on first use, every execute call first closes the previous statement, and close
 * releases both. Callers must finish a ResultSet before running the next statement on the same
 * instance, and must call close, usually in a finally block.
 */
package com.ixbeto.mis2.util;

import com.ixbeto.mis2.util.impls.ConnectionPool;
import com.ixbeto.mis2.util.interfaces.AV5Connection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/**
 * 系统数据库访问：连接取自系统数据源（ConnectionPool），第一次执行语句时打开，close() 时关闭。
 * 每次执行新语句前关闭上一条语句及其结果集。
 */
public class DBAccess {

	/**
	 * One static pool instance is shared by every DBAccess object.
	 */
	private static final AV5Connection connectionPool = new ConnectionPool();

	private Connection con = null;
	private Statement stmt = null;

	/**
	 * 执行查询语句
	 */
	public ResultSet executeQuery(String sql) throws SQLException {
		closeStatement();
		stmt = getConnection().createStatement();
		return stmt.executeQuery(sql);
	}

	/**
	 * 执行带参数的查询语句，params 依次对应语句中的"?"
	 */
	public ResultSet executeQuery(String sql, List params) throws SQLException {
		// The PreparedStatement is kept in stmt, so the returned ResultSet stays open until the
		// next execute call or close.
		return prepare(sql, params).executeQuery();
	}

	/**
	 * 执行带参数的更新语句，返回更新的行数
	 */
	public int executeUpdate(String sql, List params) throws SQLException {
		return prepare(sql, params).executeUpdate();
	}

	/**
	 * 关闭语句和连接
	 */
	public void close() {
		closeStatement();
		// close may be called more than once. Because con is reset to null, a later execute call
		// opens a new connection.
		if (con != null) {
			try {
				con.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			con = null;
		}
	}

	private PreparedStatement prepare(String sql, List params) throws SQLException {
		closeStatement();
		PreparedStatement ps = getConnection().prepareStatement(sql);
		stmt = ps;
		// JDBC parameter indexes start at 1, so list element 0 binds the first ?; a null list
		// binds nothing.
		for (int i = 0; params != null && i < params.size(); i++) {
			ps.setObject(i + 1, params.get(i));
		}
		return ps;
	}

	private Connection getConnection() throws SQLException {
		if (con == null) {
			con = connectionPool.getConnection();
			// A pool that returns null is turned into an SQLException, so callers handle one
			// failure type.
			if (con == null) {
				throw new SQLException("获取数据库连接失败");
			}
		}
		return con;
	}

	private void closeStatement() {
		if (stmt != null) {
			try {
				stmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			stmt = null;
		}
	}
}
