/*
 * Keeps JDBC and JNDI data source models in two maps keyed by name, and lists each map's names in
 * the order they were first added.
 */
package com.valtavan.web.view;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 配置文件中的数据源定义，按数据源名保存，保持配置中的先后次序
 */
public class ReportConfigModel {
	private Map dsMap = new LinkedHashMap();
	private Map jndiDsMap = new LinkedHashMap();

	public void putDsValue(String name, JDBCDsConfigModel ds) {
		// Putting an existing name replaces its model but keeps its original place in the listing;
		// lookups of unknown names return null.
		dsMap.put(name, ds);
	}

	public void putJndiDsValue(String name, JNDIDsConfigModel ds) {
		jndiDsMap.put(name, ds);
	}

	/**
	 * 列出JDBC数据源的名称
	 */
	public String[] listDsModelKeys() {
		return (String[]) dsMap.keySet().toArray(new String[dsMap.size()]);
	}

	public JDBCDsConfigModel getDsValue(String name) {
		return (JDBCDsConfigModel) dsMap.get(name);
	}

	/**
	 * 列出JNDI数据源的名称
	 */
	public String[] listJndiDsModelKeys() {
		return (String[]) jndiDsMap.keySet().toArray(new String[jndiDsMap.size()]);
	}

	public JNDIDsConfigModel getJndiDsValue(String name) {
		return (JNDIDsConfigModel) jndiDsMap.get(name);
	}
}
