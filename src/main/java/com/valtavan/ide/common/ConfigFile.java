/*
 * Reads and writes the IDE's XML configuration through XMLFile, with one lazily loaded user file
 * and one optional system file per process. Options are attributes addressed as ROOT/node/name,
 * where node defaults to OPTIONS and can be changed per instance. Data sources are loaded into a
 * DataSourceListModel and written back from one. Nothing is written to disk until save is called.
 * setFileName swaps the user file by clearing the cached instance, so the next getConfigFile call
 * loads the new file.
 */
package com.valtavan.ide.common;

import com.valtavan.app.common.Section;
import com.valtavan.common.DBConfig;
import com.valtavan.common.DBInfo;
import com.valtavan.common.Logger;
import com.valtavan.common.RalnetiaConfig;

import java.io.File;

/**
 * IDE的配置文件。用户配置文件缺省为安装目录下的designer/config/userconfig.xml，
 * 不存在时新建；系统配置文件designer/config/systemconfig.xml只读，可以没有。
 * 选项都是根元素下某个节点(缺省为OPTIONS)的属性。
 * 数据源存放在DATASOURCES节点下，每个数据源一个子节点DS1、DS2…，属性为连接设置
 * (dbType为101的是多维数据库服务器，属性为RalnetiaConfig的设置)；
 * DATASOURCES的autoConnect属性是启动时自动连接的数据源名。
 */
public class ConfigFile {
	/** 根元素名 */
	public static final String ROOT = "REPORT";
	public static final String USER_FILE = GC.PATH_CONFIG + "/userconfig.xml";
	public static final String SYSTEM_FILE = GC.PATH_CONFIG + "/systemconfig.xml";

	private static final String DS_PATH = ROOT + "/DATASOURCES";
	private static final String AUTO_CONNECT = DS_PATH + "/autoConnect";

	/** setFileName指定的用户配置文件，null时用缺省文件 */
	private static String fileName = null;
	/**
	 * A failed load leaves this null, so each later getConfigFile call tries to load the file
	 * again.
	 */
	private static ConfigFile configFile = null;
	private static ConfigFile systemConfigFile = null;

	private XMLFile xml;
	/**
	 * The node applies to getAttrValue and setAttrValue on this instance only.
	 */
	private String node = "OPTIONS";

	private ConfigFile(XMLFile xml) {
		this.xml = xml;
	}

	/**
	 * 用户配置文件，整个进程共用一个
	 * @return 文件读不出时返回null
	 */
	public static synchronized ConfigFile getConfigFile() {
		if (configFile == null) {
			// The default path is made absolute against the install directory.
			String file = fileName != null ? fileName : GM.getAbsolutePath(USER_FILE);
			configFile = load(file, true);
		}
		return configFile;
	}

	/**
	 * 系统配置文件
	 * @return 没有该文件或读不出时返回null
	 */
	public static synchronized ConfigFile getSystemConfigFile() {
		if (systemConfigFile == null) {
			systemConfigFile = load(GM.getAbsolutePath(SYSTEM_FILE), false);
		}
		return systemConfigFile;
	}

	/**
	 * 改用另一个用户配置文件，下次getConfigFile时读入
	 */
	public static synchronized void setFileName(String file) {
		fileName = file;
		configFile = null;
	}

	private static ConfigFile load(String file, boolean create) {
		try {
			// An existing file is read; otherwise, when create is true, a new document with the
			// REPORT root is started. A read error is logged and gives null.
			if (new File(file).exists()) return new ConfigFile(new XMLFile(file));
			if (create) return new ConfigFile(new XMLFile(file, ROOT));
		} catch (Exception e) {
			Logger.error(file, e);
		}
		return null;
	}

	/**
	 * 之后读写的选项所在的节点
	 */
	public void setConfigNode(String node) {
		this.node = node;
	}

	/**
	 * @return 没有该选项时返回null
	 */
	public String getAttrValue(String name) {
		// With the default node, option x is read from REPORT/OPTIONS/x.
		return xml.getAttribute(ROOT + "/" + node + "/" + name);
	}

	/**
	 * 按值的文字写入选项，null删除该选项
	 */
	public void setAttrValue(String name, Object value) {
		xml.setAttribute(ROOT + "/" + node + "/" + name, value == null ? null : value.toString());
	}

	public void save() throws Exception {
		xml.save();
	}

	public XMLFile xmlFile() {
		return xml;
	}

	/**
	 * 读入用户信息：启动时自动连接的数据源名
	 */
	public void loadUserInfo() {
		GV.autoConnectDSName = xml.getAttribute(AUTO_CONNECT);
	}

	/**
	 * 把文件中的数据源加到列表中，列表中已有的名字跳过
	 * @param kind 这些数据源的来源，DataSource.KIND_xxx
	 */
	public void loadDataSources(DataSourceListModel model, byte kind) {
		// Each child element of DATASOURCES is one data source, whatever its element name.
		Section names = xml.listElement(DS_PATH);
		for (int i = 0; i < names.size(); i++) {
			String p = DS_PATH + "/" + names.get(i) + "/";
			String name = xml.getAttribute(p + "name");
			// A source without a name is skipped, and so is one whose name the model already
			// holds, so sources loaded earlier take precedence.
			if (name == null || model.existDSName(name)) continue;
			DBInfo c;
			// A missing or non-numeric dbType reads as 0.
			int dbType = toInt(xml.getAttribute(p + "dbType"));
			if (dbType == DataSource.DBTYPE_OLAP) {
				RalnetiaConfig r = new RalnetiaConfig();
				r.setServerIP(xml.getAttribute(p + "serverIP"));
				// Port and domain are set only when present, so absent attributes leave
				// RalnetiaConfig's own defaults.
				if (xml.getAttribute(p + "port") != null) r.setPort(toInt(xml.getAttribute(p + "port")));
				if (xml.getAttribute(p + "domain") != null) r.setDomain(xml.getAttribute(p + "domain"));
				r.setPluginType(toInt(xml.getAttribute(p + "pluginType")));
				r.setOlapServer(xml.getAttribute(p + "olapServer"));
				r.setUser(xml.getAttribute(p + "user"));
				r.setPassword(xml.getAttribute(p + "password"));
				c = r;
			} else {
				DBConfig d = new DBConfig();
				d.setDBType(dbType);
				d.setDriver(xml.getAttribute(p + "driver"));
				d.setUrl(xml.getAttribute(p + "url"));
				d.setUser(xml.getAttribute(p + "user"));
				d.setPassword(xml.getAttribute(p + "password"));
				// Boolean.parseBoolean turns a missing attribute into false.
				d.setUseSchema(Boolean.parseBoolean(xml.getAttribute(p + "useSchema")));
				d.setCaseSentence(Boolean.parseBoolean(xml.getAttribute(p + "caseSentence")));
				d.setAddTilde(Boolean.parseBoolean(xml.getAttribute(p + "addTilde")));
				c = d;
			}
			c.setName(name);
			c.setClientCharset(xml.getAttribute(p + "clientCharset"));
			c.setDBCharset(xml.getAttribute(p + "dbCharset"));
			c.setNeedTranContent(Boolean.parseBoolean(xml.getAttribute(p + "needTranContent")));
			c.setNeedTranSentence(Boolean.parseBoolean(xml.getAttribute(p + "needTranSentence")));
			model.addElement(new DataSource(c, kind));
		}
	}

	/**
	 * 用列表中用户自己的JDBC和多维数据库数据源替换文件中的数据源，并记下GV.autoConnectDSName；
	 * 系统、远程和语义空间的数据源不写。写好后由调用者save
	 */
	public void storeDataSources(DataSourceListModel model) {
		// The whole node is deleted first, so sources removed from the model disappear from the
		// file.
		xml.delete(DS_PATH);
		// The autoConnect attribute lives under DATASOURCES, so it has to be written after the
		// delete or it would be erased.
		xml.setAttribute(AUTO_CONNECT, GV.autoConnectDSName);
		int n = 0;
		for (int i = 0; i < model.size(); i++) {
			DataSource ds = (DataSource) model.getElementAt(i);
			DBInfo c = ds.getDBInfo();
			if (ds.isSystem() || ds.isRemote() || ds.isSpace() || !(c instanceof DBConfig || c instanceof RalnetiaConfig)) continue;
			// Element names count only the sources written, giving DS1, DS2, ... with no gaps for
			// the skipped ones.
			String node = "DS" + (++n);
			xml.newElement(DS_PATH, node);
			String p = DS_PATH + "/" + node + "/";
			xml.setAttribute(p + "name", c.getName());
			xml.setAttribute(p + "dbType", Integer.toString(c.getDBType()));
			if (c instanceof RalnetiaConfig) {
				RalnetiaConfig r = (RalnetiaConfig) c;
				xml.setAttribute(p + "serverIP", r.getServerIP());
				xml.setAttribute(p + "port", Integer.toString(r.getPort()));
				xml.setAttribute(p + "domain", r.getDomain());
				xml.setAttribute(p + "pluginType", Integer.toString(r.getPluginType()));
				xml.setAttribute(p + "olapServer", r.getOlapServer());
				xml.setAttribute(p + "user", r.getUser());
				xml.setAttribute(p + "password", r.getPassword());
			} else {
				DBConfig d = (DBConfig) c;
				xml.setAttribute(p + "driver", d.getDriver());
				xml.setAttribute(p + "url", d.getUrl());
				xml.setAttribute(p + "user", d.getUser());
				xml.setAttribute(p + "password", d.getPassword());
				xml.setAttribute(p + "useSchema", Boolean.toString(d.isUseSchema()));
				xml.setAttribute(p + "caseSentence", Boolean.toString(d.isCaseSentence()));
				xml.setAttribute(p + "addTilde", Boolean.toString(d.isAddTilde()));
			}
			xml.setAttribute(p + "clientCharset", c.getClientCharset());
			xml.setAttribute(p + "dbCharset", c.getDBCharset());
			xml.setAttribute(p + "needTranContent", Boolean.toString(c.getNeedTranContent()));
			xml.setAttribute(p + "needTranSentence", Boolean.toString(c.getNeedTranSentence()));
		}
	}

	/**
	 * Null or non-numeric text gives 0 instead of throwing.
	 */
	private static int toInt(String s) {
		try {
			return s == null ? 0 : Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
