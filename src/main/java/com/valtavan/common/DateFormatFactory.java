/*
 * Hands out strict date, time and date-time formats per thread. The three patterns are static and
 * volatile, while each thread's factory keeps its own format objects. Each getter compares its
 * object's pattern with the current static one and builds a replacement only when they differ, so
 * setPatterns takes effect on each thread's next getter call.
 */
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

	/** 环境(Env)中设置的格式串；改了以后各线程在下次取格式时按新串重建 */
	private static volatile String datePattern = DATE_FORMAT, timePattern = TIME_FORMAT,
			dateTimePattern = DATETIME_FORMAT;

	private DateFormat dateFormat = newFormat(DATE_FORMAT);
	private DateFormat timeFormat = newFormat(TIME_FORMAT);
	private DateFormat dateTimeFormat = newFormat(DATETIME_FORMAT);

	private DateFormatFactory() {
	}

	private static DateFormat newFormat(String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		// Non-lenient parsing rejects out-of-range fields instead of rolling them into the next
		// month.
		format.setLenient(false);
		return format;
	}

	/**
	 * 由Env设置日期、时间和日期时间的格式串
	 */
	public static void setPatterns(String date, String time, String dateTime) {
		datePattern = date;
		timePattern = time;
		dateTimePattern = dateTime;
	}

	private static DateFormat follow(DateFormat f, String pattern) {
		// Equal patterns keep the cached object. Otherwise a new strict format is returned, and
		// the getter stores it back in its field.
		return ((SimpleDateFormat) f).toPattern().equals(pattern) ? f : newFormat(pattern);
	}

	/**
	 * 取当前线程的工厂
	 */
	public static DateFormatFactory get() {
		return local.get();
	}

	/**
	 * 日期格式，缺省yyyy-MM-dd
	 */
	public DateFormat getDateFormat() {
		return dateFormat = follow(dateFormat, datePattern);
	}

	/**
	 * 时间格式，缺省HH:mm:ss
	 */
	public DateFormat getTimeFormat() {
		return timeFormat = follow(timeFormat, timePattern);
	}

	/**
	 * 日期时间格式，缺省yyyy-MM-dd HH:mm:ss
	 */
	public DateFormat getDateTimeFormat() {
		return dateTimeFormat = follow(dateTimeFormat, dateTimePattern);
	}
}
