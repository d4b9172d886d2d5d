/*
 * Holds per-calculation inputs: parameters, macros, connections, connection factories, data source
 * settings, default data source, web application and locale. Factories, data source settings, the
 * default data source name, the web application and, on request, parameters fall back to one
 * shared initial Context. Lookups in the initial Context itself never fall back, because parent()
 * returns null for it. Connections and macros are looked up locally only.
 */
package com.ixbeto.report4.usermodel;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletContext;

/**
 * 报表计算环境：参数值、宏值、数据库连接和数据源。
 * 本环境中没有的数据源、缺省数据源名和应用环境从初始环境（setInitCtx）中取
 */
public class Context {
	/**
	 * Static, so every Context in the JVM shares the same fallback and main directory.
	 */
	private static Context initCtx;
	private static String mainDir = "/reportFiles";

	private Map paramMap = new HashMap();
	private final Map<String, String> macroMap = new HashMap<String, String>();
	private final Map<String, Connection> connections = new HashMap<String, Connection>();
	private final Map<String, IConnectionFactory> factories = new HashMap<String, IConnectionFactory>();
	private final Map<String, DataSourceConfig> dsConfigs = new HashMap<String, DataSourceConfig>();
	private String defDataSourceName;
	private ServletContext application;
	private Locale locale;

	public Context() {
	}

	/** 报表文件主目录，相对于应用根目录 */
	public static String getMainDir() {
		return mainDir;
	}

	public static void setMainDir(String dir) {
		mainDir = dir;
	}

	public static Context getInitCtx() {
		return initCtx;
	}

	public static void setInitCtx(Context ctx) {
		initCtx = ctx;
	}

	private Context parent() {
		// Returning null for the initial Context itself keeps the getters from recursing into
		// themselves.
		return initCtx == this ? null : initCtx;
	}

	public void setParamValue(String name, Object value) {
		paramMap.put(name, value);
	}

	public Object getParamValue(String name) {
		return paramMap.get(name);
	}

	/**
	 * 取参数值表
	 * @param all 为true时含初始环境中的参数值，本环境的同名值优先
	 */
	public Map getParamMap(boolean all) {
		Context p = parent();
		if (!all || p == null) {
			// With all set to false this is the live map, so changes made through it change this
			// Context.
			return paramMap;
		}
		// Initial values go in first and local ones over them: initial {a=1, b=2} and local {b=3}
		// give {a=1, b=3} in a new map.
		Map m = new HashMap(p.getParamMap(true));
		m.putAll(paramMap);
		return m;
	}

	public void setParamMap(Map map) {
		// Replaces the reference, so the caller's map is used directly from then on.
		paramMap = map;
	}

	public void setMacroValue(String name, String value) {
		macroMap.put(name, value);
	}

	public String getMacroValue(String name) {
		return macroMap.get(name);
	}

	public void setConnection(String dsName, Connection con) {
		connections.put(dsName, con);
	}

	public Connection getConnection(String dsName) {
		return connections.get(dsName);
	}

	public String getDefDataSourceName() {
		Context p = parent();
		return defDataSourceName == null && p != null ? p.getDefDataSourceName() : defDataSourceName;
	}

	public void setDefDataSourceName(String name) {
		defDataSourceName = name;
	}

	public IConnectionFactory getConnectionFactory(String dsName) {
		IConnectionFactory cf = factories.get(dsName);
		Context p = parent();
		return cf == null && p != null ? p.getConnectionFactory(dsName) : cf;
	}

	public void setConnectionFactory(String dsName, IConnectionFactory cf) {
		factories.put(dsName, cf);
	}

	public DataSourceConfig getDataSourceConfig(String dsName) {
		DataSourceConfig dsc = dsConfigs.get(dsName);
		Context p = parent();
		return dsc == null && p != null ? p.getDataSourceConfig(dsName) : dsc;
	}

	public void setDataSourceConfig(String dsName, DataSourceConfig dsc) {
		dsConfigs.put(dsName, dsc);
	}

	/** 所在的Web应用 */
	public ServletContext getApplication() {
		Context p = parent();
		return application == null && p != null ? p.getApplication() : application;
	}

	public void setApplication(ServletContext application) {
		this.application = application;
	}

	public Locale getLocale() {
		// Falls back to the JVM default locale, not to the initial Context.
		return locale == null ? Locale.getDefault() : locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}
}
