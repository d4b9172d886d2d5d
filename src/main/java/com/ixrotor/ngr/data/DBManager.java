/*
 * Serves data sources from DataSourceManager, the login user from the session, and column edit
 * styles from t_column_editstyle. The connection to the system database opens lazily and is kept
 * for later lookups until release.
 */
package com.ixrotor.ngr.data;

import com.ixbeto.mis2.access.UserInfo;
import com.ixbeto.mis2.util.DBAccess;
import com.ixbeto.report4.ide.base.DataSource;
import com.ixrotor.ngr.data.managers.DataSourceManager;

import java.sql.ResultSet;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * 数据管理的实现：数据源取自DataSourceManager，字段的编辑风格存放在系统库的 t_column_editstyle 表中
 */
public class DBManager implements IDBManager {

	/** 第一次查编辑风格时打开 */
	private DBAccess dba;

	public DataSource getDataSource(String name) {
		return DataSourceManager.getDataSource(name);
	}

	public List<String> getDataSources(HttpServletRequest request) {
		return DataSourceManager.getDataSourceNames();
	}

	public String getUserId(HttpServletRequest request) {
		// getSession(false) never creates a session; a missing request, session or UserInfo under
		// sys_UserInfo gives "".
		HttpSession session = request == null ? null : request.getSession(false);
		UserInfo ui = session == null ? null : (UserInfo) session.getAttribute("sys_UserInfo");
		return ui == null ? "" : ui.getUserId();
	}

	public String getTableColumnEditStyle(String dataSourceName, String schemaName, String tableName,
			String columnName) throws Exception {
		// Reused across calls; release sets it back to null, so the next call opens a new
		// connection.
		if (dba == null) {
			dba = new DBAccess();
		}
		// A null schema is matched as the empty string.
		ResultSet rs = dba.executeQuery("select edit_style from t_column_editstyle where datasource_name = ? and"
				+ " schema_name = ? and table_name = ? and column_name = ?",
				Arrays.asList(dataSourceName, schemaName == null ? "" : schemaName, tableName, columnName));
		// Only the first row counts; no row gives "".
		return rs.next() ? rs.getString(1) : "";
	}

	public void release() {
		if (dba != null) {
			dba.close();
			dba = null;
		}
	}
}
