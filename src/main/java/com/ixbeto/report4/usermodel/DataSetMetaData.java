/*
 * Ordered list of a report's data set definitions, reachable by index or by name; Engine creates
 * the data sets in this order.
 */
package com.ixbeto.report4.usermodel;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 报表的数据集定义表
 */
public class DataSetMetaData implements Serializable {
	private static final long serialVersionUID = 1L;

	private ArrayList<DataSetConfig> configs = new ArrayList<DataSetConfig>();

	public void addDataSetConfig(DataSetConfig dsc) {
		configs.add(dsc);
	}

	public int getDataSetConfigCount() {
		return configs.size();
	}

	public DataSetConfig getDataSetConfig(int i) {
		return configs.get(i);
	}

	/**
	 * 按名称取数据集定义，没有时返回null
	 */
	public DataSetConfig getDataSetConfig(String name) {
		// Linear search: with duplicate names the first one wins, and definitions with no name
		// never match.
		for (DataSetConfig dsc : configs) {
			if (dsc.getName() != null && dsc.getName().equals(name)) {
				return dsc;
			}
		}
		return null;
	}
}
