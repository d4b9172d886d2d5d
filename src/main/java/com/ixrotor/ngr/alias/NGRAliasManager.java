/*
 * Answers single alias lookups on one DBAccess opened when the object is created, so many lookups
 * share one connection until release closes it. Each method reorders its arguments for
 * AliasTable.get, which takes the set name first and the keys after it.
 */
package com.ixrotor.ngr.alias;

import com.ixbeto.mis2.util.DBAccess;
import com.ixrotor.ngr.alias.AliasManager.AliasTable;

import java.sql.SQLException;

/**
 * 别名查询：一个对象在一个数据库连接上做多次查询，release() 时关闭连接。
 * 别名集名是最后一个参数，查不到别名时返回空串；数据库出错时抛出 FendavikException。
 */
public class NGRAliasManager implements IAliasManager {

	/**
	 * Opened at construction and closed only by release.
	 */
	private DBAccess dba = new DBAccess();

	/**
	 * Not part of IAliasManager, so it can only be called through this class type.
	 */
	public String getDataSourceAlias(String dataSourceName, String aliasName) {
		return get(AliasTable.DATASOURCE, aliasName, dataSourceName);
	}

	public String getDBTableAlias(String dataSourceName, String schemaName, String tableName, String aliasName) {
		return get(AliasTable.TABLE, aliasName, dataSourceName, schemaName, tableName);
	}

	public String getDBFieldAlias(String dataSourceName, String schemaName, String tableName, String fieldName,
			String aliasName) {
		return get(AliasTable.FIELD, aliasName, dataSourceName, schemaName, tableName, fieldName);
	}

	public String getDataSetAlias(String dataSourceName, String dataSetName, String aliasName) {
		return get(AliasTable.DATASET, aliasName, dataSourceName, dataSetName);
	}

	public String getDSFieldAlias(String dataSourceName, String dataSetName, String fieldName, String aliasName) {
		return get(AliasTable.DSFIELD, aliasName, dataSourceName, dataSetName, fieldName);
	}

	public void release() {
		dba.close();
	}

	private String get(AliasTable table, String aliasName, String... keys) {
		try {
			return table.get(dba, aliasName, keys);
		} catch (SQLException e) {
			// Wrapped with the same module error that AliasManager uses.
			throw AliasManager.error("查询别名出错", e);
		}
	}
}
