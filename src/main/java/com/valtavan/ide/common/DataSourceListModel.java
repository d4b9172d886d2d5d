/*
 * Holds the IDE's DataSource entries, filled once at construction: the system config file's data
 * sources go in first as system kind, then the user file's as local kind, so system entries come
 * first in the list.
 */
package com.valtavan.ide.common;

import java.util.Vector;

import javax.swing.DefaultListModel;

/**
 * IDE的数据源列表，元素为DataSource。新建时装入系统配置文件和用户配置文件中的数据源。
 */
public class DataSourceListModel extends DefaultListModel {
	private static final long serialVersionUID = 1L;

	/**
	 * Either config file may be missing; a null one is skipped and the list keeps only the other's
	 * entries.
	 */
	public DataSourceListModel() {
		ConfigFile sys = ConfigFile.getSystemConfigFile();
		if (sys != null) sys.loadDataSources(this, DataSource.KIND_SYSTEM);
		ConfigFile user = ConfigFile.getConfigFile();
		if (user != null) user.loadDataSources(this, DataSource.KIND_LOCAL);
	}

	/**
	 * @return 没有该名字的数据源时返回null
	 */
	public DataSource getDataSource(String name) {
		// Linear scan in list order, so with duplicate names the first entry wins.
		for (int i = 0; i < size(); i++) {
			DataSource ds = (DataSource) getElementAt(i);
			if (ds.getName().equals(name)) return ds;
		}
		return null;
	}

	public boolean existDSName(String name) {
		return getDataSource(name) != null;
	}

	/**
	 * 所有数据源的名字，按列表次序
	 */
	public Vector listNames() {
		Vector names = new Vector();
		for (int i = 0; i < size(); i++) {
			names.add(((DataSource) getElementAt(i)).getName());
		}
		return names;
	}
}
