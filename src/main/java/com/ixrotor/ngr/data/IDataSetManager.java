/*
 * Gives the edit styles of data set fields and holds state until release is called.
 */
package com.ixrotor.ngr.data;

/**
 * 数据集管理：数据集字段的编辑风格。用完后调用release
 */
public interface IDataSetManager {

	/**
	 * 数据集字段的编辑风格（编辑器@参数@配置@配置参数），没有时为空串
	 */
	String getEditStyle(String dataSourceName, String dataSetName, String fieldName) throws Exception;

	void release();
}
