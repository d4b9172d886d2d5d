package com.ixrotor.ngr.data;

import com.ixbeto.report4.ide.base.DataSource;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 数据管理：数据源、登录用户和数据库表字段的编辑风格。用完后调用release
 */
public interface IDBManager {

	/**
	 * 按名称取数据源，没有时返回null；口令为原文，连接前由调用者加密
	 */
	DataSource getDataSource(String name);

	/**
	 * 请求的用户可用的数据源名称
	 */
	List<String> getDataSources(HttpServletRequest request);

	/**
	 * 请求的登录用户标识，没有登录用户时为空串
	 */
	String getUserId(HttpServletRequest request);

	/**
	 * 数据库表字段的编辑风格（编辑器@参数@配置@配置参数），没有时为空串
	 */
	String getTableColumnEditStyle(String dataSourceName, String schemaName, String tableName, String columnName)
			throws Exception;

	/**
	 * 释放占用的数据库连接
	 */
	void release();
}
