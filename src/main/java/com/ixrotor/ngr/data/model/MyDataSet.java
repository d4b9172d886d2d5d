/*
 * Holds the in-application path of a data set definition file, fixed at construction.
 */
package com.ixrotor.ngr.data.model;

/**
 * 数据集，path 是其定义文件在应用内的路径（如 /mis2/dataManager/xml/ds1.orders.xml）
 */
public class MyDataSet {

	private String path;

	public MyDataSet(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
