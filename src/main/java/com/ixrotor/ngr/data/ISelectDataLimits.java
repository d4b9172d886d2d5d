package com.ixrotor.ngr.data;

/**
 * 数据集选取权限判断
 */
public interface ISelectDataLimits {
	/**
	 * 数据集选择数据源权限控制
	 */
	public Boolean selectDataSource();

	/**
	 * 数据集增删改权限控制
	 */
	public Boolean deletAndChange();
}
