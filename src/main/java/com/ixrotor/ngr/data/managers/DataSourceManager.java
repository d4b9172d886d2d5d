/*
 * Reads data source definitions from the application's XML config and turns them into DataSource
 * objects or a list of names. Both public methods go through definitions(), which loads the config
 * on each call and returns the root's datasource children.
 */
package com.ixrotor.ngr.data.managers;

import com.fendavik.config.utils.GezConfigUtil;
import com.ixbeto.mis2.util.impls.ConnectionPool;
import com.ixbeto.report4.ide.base.DataSource;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * 数据源管理：数据源的定义在应用的 mis2/custom/mis2datasourceConfig.xml 中，
 * 每个 &lt;datasource name dbType driver url user password clientCharset dbCharset&gt; 是一个数据源。
 * 取出的数据源中口令是配置中的原文，调用者连接数据库前先把它加密（见ide.base.DataSource）。
 */
public class DataSourceManager {

	private static final String CONFIG = "mis2/custom/mis2datasourceConfig.xml";

	/**
	 * 按名称取数据源，没有时返回null
	 */
	public static DataSource getDataSource(String name) {
		for (Element e : definitions()) {
			if (e.getAttributeValue("name").equals(name)) {
				DataSource ds = new DataSource();
				// The config holds dbType as text, and ConnectionPool.parseDbType turns it into
				// the numeric type code that DataSource stores.
				ds.setDBType(ConnectionPool.parseDbType(e.getAttributeValue("dbType")));
				ds.setDriver(e.getAttributeValue("driver"));
				ds.setUrl(e.getAttributeValue("url"));
				ds.setUser(e.getAttributeValue("user"));
				ds.setPassword(e.getAttributeValue("password"));
				ds.setClientCharset(e.getAttributeValue("clientCharset"));
				ds.setDBCharset(e.getAttributeValue("dbCharset"));
				return ds;
			}
		}
		return null;
	}

	/**
	 * 全部数据源的名称，按配置中的顺序
	 */
	public static List<String> getDataSourceNames() {
		List<String> names = new ArrayList<String>();
		for (Element e : definitions()) {
			names.add(e.getAttributeValue("name"));
		}
		return names;
	}

	/**
	 * JDOM's getChildren returns a raw List, so the cast to List<Element> is unchecked.
	 */
	@SuppressWarnings("unchecked")
	private static List<Element> definitions() {
		Document doc = GezConfigUtil.loadXMLConfig(CONFIG);
		// When loadXMLConfig returns null the list is empty, so getDataSource returns null and
		// getDataSourceNames returns an empty list rather than failing.
		return doc == null ? new ArrayList<Element>() : doc.getRootElement().getChildren("datasource");
	}
}
