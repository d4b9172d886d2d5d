/*
 * Holds static settings shared by all callers: main path, named session factories in registration
 * order, collation locale, date and time patterns, and the default charset name. The three format
 * setters push all three patterns to DateFormatFactory together, so changing one keeps the other
 * two in effect there.
 */
package com.valtavan.dm;

import com.valtavan.common.DateFormatFactory;
import com.valtavan.common.ISessionFactory;

import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 运行环境：主目录、按名字登记的数据库会话工厂、排序用的语言、日期时间格式和缺省字符集
 */
public class Env {
	private static String mainPath; // 主目录
	/**
	 * A LinkedHashMap keeps factories in the order they were first registered; registering a name
	 * again replaces the factory but keeps its place.
	 */
	private static Map dbSessionFactories = new LinkedHashMap(); // 数据源名 -> ISessionFactory
	private static Locale collatorLocale = Locale.getDefault(); // 串排序用的语言
	private static String dateFormat = DateFormatFactory.DATE_FORMAT;
	private static String timeFormat = DateFormatFactory.TIME_FORMAT;
	private static String dateTimeFormat = DateFormatFactory.DATETIME_FORMAT;
	/**
	 * Starts as the JVM default charset and changes only through setDefaultChartsetName.
	 */
	private static String defaultCharsetName = Charset.defaultCharset().name();

	private Env() {
	}

	/**
	 * 取串排序用的语言
	 * @return Locale
	 */
	public static Locale getCollatorLocale() {
		return collatorLocale;
	}

	public static String getDateFormat() {
		return dateFormat;
	}

	public static String getDateTimeFormat() {
		return dateTimeFormat;
	}

	/**
	 * 取所有登记的会话工厂，按登记的顺序
	 * @return 数据源名到ISessionFactory的映射
	 */
	public static Map getDBSessionFactories() {
		// The live map is returned, so changes made through it affect later lookups.
		return dbSessionFactories;
	}

	/**
	 * 按数据源名取会话工厂
	 * @param name 数据源名
	 * @return 没有登记时返回null
	 */
	public static ISessionFactory getDBSessionFactory(String name) {
		return (ISessionFactory)dbSessionFactories.get(name);
	}

	/**
	 * 取文件读写的缺省字符集
	 * @return String
	 */
	public static String getDefaultCharsetName() {
		return defaultCharsetName;
	}

	/**
	 * 取主目录，相对路径的文件在主目录下找
	 * @return String
	 */
	public static String getMainPath() {
		return mainPath;
	}

	public static String getTimeFormat() {
		return timeFormat;
	}

	public static void setCollatorLocale(Locale locale) {
		collatorLocale = locale;
	}

	public static void setDateFormat(String format) {
		dateFormat = format;
		// Passing the current time and datetime patterns along keeps DateFormatFactory in step
		// with all three fields.
		DateFormatFactory.setPatterns(dateFormat, timeFormat, dateTimeFormat);
	}

	public static void setDateTimeFormat(String format) {
		dateTimeFormat = format;
		DateFormatFactory.setPatterns(dateFormat, timeFormat, dateTimeFormat);
	}

	/**
	 * 登记数据源的会话工厂，同名的被替换
	 * @param name 数据源名
	 * @param factory ISessionFactory
	 */
	public static void setDBSessionFactory(String name, ISessionFactory factory) {
		dbSessionFactories.put(name, factory);
	}

	/**
	 * 设置文件读写的缺省字符集
	 * @param name 字符集名
	 */
	public static void setDefaultChartsetName(String name) {
		defaultCharsetName = name;
	}

	public static void setMainPath(String path) {
		mainPath = path;
	}

	public static void setTimeFormat(String format) {
		timeFormat = format;
		DateFormatFactory.setPatterns(dateFormat, timeFormat, dateTimeFormat);
	}
}
