/*
 * Wraps a report data set definition together with a deep copy taken at construction, and copies
 * its name and data source name onto itself. Later changes to the wrapped definition leave the
 * copy at its state at construction.
 */
package com.ixrotor.showReport.cacheDataSet;

import com.ixbeto.report4.usermodel.DataSetConfig;

/**
 * 缓存数据集的定义：包着报表中的一个数据集定义，并留有它的原样副本，
 * 每次按查询条件改写时从原样副本出发
 */
public class CacheDataSetConfig extends DataSetConfig {
	private static final long serialVersionUID = 1L;

	private final DataSetConfig dsc;
	private final DataSetConfig dscClone;

	public CacheDataSetConfig(DataSetConfig dsc) {
		this.dsc = dsc;
		this.dscClone = (DataSetConfig) dsc.deepClone();
		setName(dsc.getName());
		setDataSourceName(dsc.getDataSourceName());
	}

	/** 使用中的数据集定义 */
	public DataSetConfig getDsc() {
		return dsc;
	}

	/** 数据集定义的原样副本 */
	public DataSetConfig getDscClone() {
		return dscClone;
	}
}
