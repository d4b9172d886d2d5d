/*
 * Keeps the properties in static fields and reloads them when PathUtils reports a different
 * application path from the last load. getProperty is synchronized, so the check and the reload
 * happen together.
 */
package com.ixbeto.mis2.util;

import com.fendavik.config.utils.GezConfigUtil;
import com.ixrotor.schedule.utils.PathUtils;

import java.util.Objects;
import java.util.Properties;

/**
 * 系统配置信息，读自应用的 WEB-INF/conf.properties
 */
public class ReadConfInfo {

	private static final String CONF_FILE = "WEB-INF/conf.properties";

	private static Properties props = null;

	/** 已读配置所在的应用路径，应用路径变化时重新读取 */
	private static String loadedAppPath = null;

	/**
	 * 取配置项，配置文件或配置项不存在时返回null
	 */
	public static synchronized String getProperty(String key) {
		String appPath = PathUtils.getAppPhyPath();
		// If loading returns null, props stays null and every later call retries the load.
		if (props == null || !Objects.equals(appPath, loadedAppPath)) {
			props = GezConfigUtil.loadProperties(CONF_FILE);
			loadedAppPath = appPath;
		}
		return props == null ? null : props.getProperty(key);
	}

	/**
	 * 同 getProperty
	 */
	public static String getPropery(String key) {
		return getProperty(key);
	}
}
