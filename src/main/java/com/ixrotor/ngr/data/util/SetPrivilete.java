/*
 * Writes aliases for data sources, schemas, data sets, tables and their fields under a named alias
 * set. Each setter delegates to the matching AliasTable entry with the shared dba connection, and
 * composite identifiers arrive as one comma-separated string that is split into the key parts
 * AliasTable expects.
 */
package com.ixrotor.ngr.data.util;

import com.ixbeto.mis2.util.DBAccess;
import com.ixrotor.ngr.alias.AliasManager.AliasTable;

import java.sql.SQLException;

/**
 * 设置数据源、模式、数据集、数据表及其字段在别名集下的别名，替换原有的别名。
 * 使用调用者给定的数据库连接 dba，由调用者关闭。
 */
public class SetPrivilete {

	/**
	 * Must be assigned before any setter is called; every setter passes it straight to AliasTable.
	 */
	public DBAccess dba;

	public void setDataSourceAlias(String dataSourceName, String aliasName, String alias) throws SQLException {
		AliasTable.DATASOURCE.set(dba, aliasName, alias, dataSourceName);
	}

	public void setSchemaAlias(String schemaName, String aliasName, String alias, String dataSourceName)
			throws SQLException {
		// The key parts go to AliasTable as data source then schema, the reverse of this method's
		// parameter order.
		AliasTable.SCHEMA.set(dba, aliasName, alias, dataSourceName, schemaName);
	}

	/**
	 * @param dataSet "数据源名,数据集名"
	 */
	public void setDatasetAlias(String dataSet, String aliasName, String alias) throws SQLException {
		// The split limit caps the parts at two, so "ds1,orders,x" gives ["ds1","orders,x"]; a
		// string without a comma gives one part.
		AliasTable.DATASET.set(dba, aliasName, alias, dataSet.split(",", 2));
	}

	/**
	 * @param field "数据源名,数据集名,字段名"
	 */
	public void setDatasetFieldAlias(String field, String aliasName, String alias) throws SQLException {
		AliasTable.DSFIELD.set(dba, aliasName, alias, field.split(",", 3));
	}

	/**
	 * @param table "数据源名,模式名,表名"
	 */
	public void setTableAlias(String table, String aliasName, String alias) throws SQLException {
		AliasTable.TABLE.set(dba, aliasName, alias, table.split(",", 3));
	}

	/**
	 * @param field "数据源名,模式名,表名,字段名"
	 */
	public void setTableFieldAlias(String field, String aliasName, String alias) throws SQLException {
		AliasTable.FIELD.set(dba, aliasName, alias, field.split(",", 4));
	}
}
