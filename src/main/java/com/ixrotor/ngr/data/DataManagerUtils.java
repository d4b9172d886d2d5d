/*
 * Returns a fresh DBManager or DataSetManager on each call, and callers release each one.
 */
package com.ixrotor.ngr.data;

import com.ixrotor.ngr.data.managers.DataSetManager;

/**
 * 取数据管理和数据集管理的对象
 */
public class DataManagerUtils {

	public static IDBManager newDBManager() {
		return new DBManager();
	}

	public static IDataSetManager newDSManager() {
		return new DataSetManager();
	}
}
