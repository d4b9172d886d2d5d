package com.valtavan.ide.common;

import com.valtavan.common.Logger;

import java.io.File;

/**
 * IDE的配置文件。用户配置文件缺省为安装目录下的designer/config/userconfig.xml，
 * 不存在时新建；系统配置文件designer/config/systemconfig.xml只读，可以没有。
 * 选项都是根元素下某个节点(缺省为OPTIONS)的属性。
 */
public class ConfigFile {
	/** 根元素名 */
	public static final String ROOT = "REPORT";
	public static final String USER_FILE = GC.PATH_CONFIG + "/userconfig.xml";
	public static final String SYSTEM_FILE = GC.PATH_CONFIG + "/systemconfig.xml";

	/** setFileName指定的用户配置文件，null时用缺省文件 */
	private static String fileName = null;
	private static ConfigFile configFile = null;
	private static ConfigFile systemConfigFile = null;

	private XMLFile xml;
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
}
