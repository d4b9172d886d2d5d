package com.valtavan.expression.function.datetime;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.Expression;
import com.valtavan.expression.Function;
import com.valtavan.resources.EngineMessage;
import com.valtavan.util.Variant;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 返回两个日期之间相隔的单位数，第二个日期早于第一个时为负数
 * interval(d1,d2)
 * 选项：y 年，q 季度，m 月，缺省为天，h 小时，s 秒
 * 年、季度、月和天按日历计数，不看更小的单位，如interval@m(2024-01-31,2024-02-01)为1；
 * 小时和秒按经过的时间计数，不足一个单位的部分舍去
 */
public class Interval extends Function {
	public Object calculate(Context ctx) {
		ArrayList<Expression> leafs = new ArrayList<Expression>(2);
		if (param != null) {
			param.getAllLeafExpression(leafs);
		}

		if (leafs.size() != 2 || leafs.get(0) == null || leafs.get(1) == null) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("interval" + mm.getMessage("function.invalidParam"));
		}

		Object start = leafs.get(0).calculate(ctx);
		Object end = leafs.get(1).calculate(ctx);
		if (start == null || end == null) return null;

		if (start instanceof String) start = Variant.parseDate((String)start);
		if (end instanceof String) end = Variant.parseDate((String)end);
		if (!(start instanceof Date) || !(end instanceof Date)) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("interval" + mm.getMessage("function.paramTypeError"));
		}

		Date d1 = (Date)start;
		Date d2 = (Date)end;
		// Letters are checked in this order, so the first match wins: y, q, m, h, s. Anything
		// else counts days.
		String opt = option == null ? "" : option;
		if (opt.indexOf('y') != -1) {
			return new Integer(monthIndex(d2) / 12 - monthIndex(d1) / 12);
		} else if (opt.indexOf('q') != -1) {
			return new Integer(monthIndex(d2) / 3 - monthIndex(d1) / 3);
		} else if (opt.indexOf('m') != -1) {
			return new Integer(monthIndex(d2) - monthIndex(d1));
		} else if (opt.indexOf('h') != -1) {
			// Long division truncates toward zero, as in secondsAfter.
			return new Long((d2.getTime() - d1.getTime()) / 3600000L);
		} else if (opt.indexOf('s') != -1) {
			return new Long((d2.getTime() - d1.getTime()) / 1000L);
		} else {
			// Midnights are compared, and the difference is rounded so a daylight-saving day of 23
			// or 25 hours still counts as one.
			return new Integer((int)Math.round((midnight(d2) - midnight(d1)) / 86400000.0));
		}
	}

	/**
	 * 月份的连续序号：年*12+月（月从0开始）
	 */
	private static int monthIndex(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c.get(Calendar.YEAR) * 12 + c.get(Calendar.MONTH);
	}

	private static long midnight(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}
}
