/*
 * Loads properties and XML files relative to the application root, returning null instead of
 * throwing when the root is unknown, the file is absent or reading fails.
 */
package com.fendavik.config.utils;

import com.ixrotor.schedule.utils.PathUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;

/**
 * 读取应用内的配置文件，路径相对于应用根目录，如 mis2/custom/mis2datasourceConfig.xml。
 * 日志初始化也要读配置，所以这里出错只打印，不写运行日志。
 */
public class GezConfigUtil {

	/**
	 * 读取属性文件（UTF-8），应用未启动或文件不存在、读取出错时返回null
	 */
	public static Properties loadProperties(String path) {
		File file = getConfigFile(path);
		if (file == null || !file.isFile()) {
			return null;
		}
		Properties props = new Properties();
		// Reading through a UTF-8 reader replaces the ISO-8859-1 that Properties.load uses for a
		// byte stream; the try closes the file.
		try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
			props.load(reader);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return props;
	}

	/**
	 * 读取XML配置文件，应用未启动或文件不存在、解析出错时返回null
	 */
	public static Document loadXMLConfig(String path) {
		File file = getConfigFile(path);
		if (file == null || !file.isFile()) {
			return null;
		}
		try {
			SAXBuilder sax = new SAXBuilder();
			// 不解析外部实体
			sax.setFeature("http://xml.org/sax/features/external-general-entities", false);
			sax.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// Callers must check for null, which stands for both a missing file and a parse error.
			return sax.build(file);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static File getConfigFile(String path) {
		String appPath = PathUtils.getAppPhyPath();
		// Null while the application path is not known yet.
		if (appPath == null) {
			return null;
		}
		return new File(appPath, path);
	}
}
