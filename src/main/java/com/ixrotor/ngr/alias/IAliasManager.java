package com.ixrotor.ngr.alias;

/**
 * 别名查询：别名集名是最后一个参数，查不到别名时返回空串。用完后调用 release() 释放数据库连接。
 */
public interface IAliasManager {

	/**
	 * 取数据集的别名
	 */
	String getDataSetAlias(String dataSourceName, String dataSetName, String aliasName);

	/**
	 * 取数据集字段的别名
	 */
	String getDSFieldAlias(String dataSourceName, String dataSetName, String fieldName, String aliasName);

	/**
	 * 取数据表字段的别名
	 */
	String getDBFieldAlias(String dataSourceName, String schemaName, String tableName, String fieldName,
			String aliasName);

	/**
	 * 释放数据库连接
	 */
	void release();
}
