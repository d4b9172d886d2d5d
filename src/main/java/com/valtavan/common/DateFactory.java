/*
 * Reads calendar fields from dates, finds the first and last day of the week, month and quarter
 * around a date, and parses date-time text. Each thread gets its own instance through a
 * ThreadLocal. Each instance method first resets the single Calendar from its argument, so no
 * result depends on an earlier call. Period boundaries go through dayOf, which zeroes the time of
 * day.
 */
package com.valtavan.common;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期的取值和推算，供日期时间函数使用。每个线程各有一个，内部的Calendar不能多线程共用。
 * 月份从1开始；星期从星期日开始，星期日为1，星期六为7。
 * 区段的起止日期（weekBegin、monthEnd……）返回不带时间的java.sql.Date。
 */
public class DateFactory {
	private static final ThreadLocal<DateFactory> local = new ThreadLocal<DateFactory>() {
		protected DateFactory initialValue() {
			return new DateFactory();
		}
	};

	private final Calendar calendar = Calendar.getInstance();

	private DateFactory() {
	}

	/**
	 * 取当前线程的DateFactory
	 */
	public static DateFactory get() {
		return local.get();
	}

	private int field(Date date, int field) {
		calendar.setTime(date);
		return calendar.get(field);
	}

	public int year(Date date) {
		return field(date, Calendar.YEAR);
	}

	/**
	 * @return 月份，1到12
	 */
	public int month(Date date) {
		// Calendar.MONTH counts from 0, so for May the field is 4 and 5 is returned.
		return field(date, Calendar.MONTH) + 1;
	}

	/**
	 * @return 月中的日，1到31
	 */
	public int day(Date date) {
		return field(date, Calendar.DAY_OF_MONTH);
	}

	/**
	 * @return 星期几，星期日为1，星期六为7
	 */
	public int week(Date date) {
		return field(date, Calendar.DAY_OF_WEEK);
	}

	public int hour(Date date) {
		return field(date, Calendar.HOUR_OF_DAY);
	}

	public int minute(Date date) {
		return field(date, Calendar.MINUTE);
	}

	public int second(Date date) {
		return field(date, Calendar.SECOND);
	}

	public int millisecond(Date date) {
		return field(date, Calendar.MILLISECOND);
	}

	public int daysInMonth(Date date) {
		calendar.setTime(date);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	public int daysInYear(Date date) {
		calendar.setTime(date);
		return calendar.getActualMaximum(Calendar.DAY_OF_YEAR);
	}

	public int daysInYear(int year) {
		calendar.clear();
		calendar.set(year, Calendar.JANUARY, 1);
		// Clearing first drops the time left by earlier calls. For example, 2024 gives 366 and
		// 2023 gives 365.
		return calendar.getActualMaximum(Calendar.DAY_OF_YEAR);
	}

	/**
	 * 上一年的同一天；2月29日对应上一年的2月28日
	 * @return 给的是java.sql.Date时返回java.sql.Date，否则返回带时间的Timestamp
	 */
	public Date lastYear(Date date) {
		calendar.setTime(date);
		// Calendar.add clamps the day to the new month's length, which is how February 29 maps to
		// February 28.
		calendar.add(Calendar.YEAR, -1);
		long time = calendar.getTimeInMillis();
		if (date instanceof java.sql.Date) {
			return new java.sql.Date(time);
		} else {
			return new Timestamp(time);
		}
	}

	// Clears the time of day so the result is the start of the day the calendar is on.
	private java.sql.Date dayOf() {
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return new java.sql.Date(calendar.getTimeInMillis());
	}

	/**
	 * 所在星期的星期日
	 */
	public java.sql.Date weekBegin(Date date) {
		// A Wednesday has DAY_OF_WEEK 4, so adding 1 - 4 moves three days back to Sunday.
		calendar.setTime(date);
		// Moved by adding days: setting DAY_OF_WEEK can resolve into another year's week near
		// New Year.
		calendar.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - calendar.get(Calendar.DAY_OF_WEEK));
		return dayOf();
	}

	/**
	 * 所在星期的星期六
	 */
	public java.sql.Date weekEnd(Date date) {
		calendar.setTime(date);
		// A Wednesday gives 7 - 4, three days forward to Saturday.
		calendar.add(Calendar.DAY_OF_MONTH, Calendar.SATURDAY - calendar.get(Calendar.DAY_OF_WEEK));
		return dayOf();
	}

	public java.sql.Date monthBegin(Date date) {
		calendar.setTime(date);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		return dayOf();
	}

	public java.sql.Date monthEnd(Date date) {
		calendar.setTime(date);
		calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		return dayOf();
	}

	/**
	 * 所在季度的第一天
	 */
	public java.sql.Date quaterBegin(Date date) {
		calendar.setTime(date);
		int month = calendar.get(Calendar.MONTH);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// For a date in May, MONTH is 4, so it goes to 4 - 4 % 3 = 3, which is April.
		calendar.set(Calendar.MONTH, month - month % 3);
		return dayOf();
	}

	/**
	 * 所在季度的最后一天
	 */
	public java.sql.Date quaterEnd(Date date) {
		calendar.setTime(date);
		int month = calendar.get(Calendar.MONTH);
		// Day 1 first, so moving to a shorter month cannot roll over into the next one.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// For May 31, month 4 becomes 4 - 1 + 2 = 5, June, and the next line sets day 30.
		calendar.set(Calendar.MONTH, month - month % 3 + 2);
		calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		return dayOf();
	}

	/**
	 * 把"yyyy-MM-dd HH:mm:ss"或"yyyy-MM-dd"形式的串解析成日期时间
	 * @throws ParseException 两种形式都不是
	 */
	public static Timestamp parseDateTime(String text) throws ParseException {
		// Uses the current thread's formats, so patterns changed through
		// DateFormatFactory.setPatterns apply here. The date-time form is tried before the
		// date-only form.
		DateFormatFactory dff = DateFormatFactory.get();
		String s = text.trim();
		Date date = parse(dff.getDateTimeFormat(), s);
		if (date == null) date = parse(dff.getDateFormat(), s);
		if (date == null) {
			throw new ParseException(text, 0);
		}
		return new Timestamp(date.getTime());
	}

	/**
	 * 用格式解析整个串，有多余的字符或不合格式时返回null
	 */
	static Date parse(DateFormat format, String text) {
		ParsePosition pos = new ParsePosition(0);
		Date date = format.parse(text, pos);
		// A failed parse leaves the index at 0. A match that stops early, such as a date followed
		// by extra text, also fails this length check, so only whole-text matches return a date.
		return pos.getIndex() == text.length() ? date : null;
	}
}
