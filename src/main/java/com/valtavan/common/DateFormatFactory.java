package com.valtavan.common;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * 日期、时间和日期时间的格式对象。SimpleDateFormat不能多线程共用，所以每个线程各有一个工厂。
 * 格式严格解析（不宽松），如"2024-02-30"不是日期。
 */
public class DateFormatFactory {
	public static final String DATE_FORMAT = "yyyy-MM-dd";
	public static final String TIME_FORMAT = "HH:mm:ss";
	public static final String DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private static final ThreadLocal<DateFormatFactory> local = new ThreadLocal<DateFormatFactory>() {
		protected DateFormatFactory initialValue() {
			return new DateFormatFactory();
		}
	};

	private final DateFormat dateFormat = newFormat(DATE_FORMAT);
	private final DateFormat timeFormat = newFormat(TIME_FORMAT);
	private final DateFormat dateTimeFormat = newFormat(DATETIME_FORMAT);

	private DateFormatFactory() {
	}

	private static DateFormat newFormat(String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		return format;
	}

	/**
	 * 取当前线程的工厂
	 */
	public static DateFormatFactory get() {
		return local.get();
	}

	/**
	 * 日期格式，yyyy-MM-dd
	 */
	public DateFormat getDateFormat() {
		return dateFormat;
	}

	/**
	 * 时间格式，HH:mm:ss
	 */
	public DateFormat getTimeFormat() {
		return timeFormat;
	}

	/**
	 * 日期时间格式，yyyy-MM-dd HH:mm:ss
	 */
	public DateFormat getDateTimeFormat() {
		return dateTimeFormat;
	}
}
