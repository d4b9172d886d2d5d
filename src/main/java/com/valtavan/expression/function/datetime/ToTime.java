package com.valtavan.expression.function.datetime;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.common.Types;
import com.valtavan.dm.Context;
import com.valtavan.expression.Expression;
import com.valtavan.expression.Function;
import com.valtavan.expression.IParam;
import com.valtavan.resources.EngineMessage;
import com.valtavan.util.Variant;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 返回时间（java.sql.Time，日期部分为1970-01-01）
 * time(x) x为日期时间、像时间的串或者毫秒数
 * time(s,fmt) 按SimpleDateFormat的格式解析串
 * time(h,m,s) 由时、分、秒组成
 */
public class ToTime extends Function {
	public Object calculate(Context ctx) {
		return toDateValue("time", param, Types.DT_TIME, ctx);
	}

	/**
	 * 计算参数并转成日期或时间，date和time共用
	 * @param fn 函数名，用于出错信息
	 * @param param 参数
	 * @param type Types.DT_DATE或Types.DT_TIME
	 * @param ctx 计算上下文
	 * @return java.sql.Date或java.sql.Time，值为null时返回null
	 */
	static Object toDateValue(String fn, IParam param, byte type, Context ctx) {
		ArrayList<Expression> leafList = new ArrayList<Expression>(3);
		if (param != null) {
			param.getAllLeafExpression(leafList);
		}

		int size = leafList.size();
		if (size == 0 || size > 3 || leafList.contains(null)) {
			MessageManager mm = EngineMessage.get();
			throw new RQException(fn + mm.getMessage("function.invalidParam"));
		}

		Object []values = new Object[size];
		for (int i = 0; i < size; ++i) {
			values[i] = leafList.get(i).calculate(ctx);
			if (values[i] == null) return null;
		}

		Object value = values[0];
		if (size == 3) {
			// Year, month and day for a date; hour, minute and second for a time. The calendar is
			// lenient, so date(2024,13,1) is 2025-01-01.
			int []parts = new int[3];
			for (int i = 0; i < 3; ++i) {
				if (!(values[i] instanceof Number)) {
					MessageManager mm = EngineMessage.get();
					throw new RQException(fn + mm.getMessage("function.paramTypeError"));
				}
				parts[i] = ((Number)values[i]).intValue();
			}

			Calendar c = Calendar.getInstance();
			c.clear();
			if (type == Types.DT_DATE) {
				c.set(parts[0], parts[1] - 1, parts[2]);
				return new java.sql.Date(c.getTimeInMillis());
			} else {
				c.set(1970, Calendar.JANUARY, 1, parts[0], parts[1], parts[2]);
				return new java.sql.Time(c.getTimeInMillis());
			}
		} else if (size == 2) {
			if (!(value instanceof String) || !(values[1] instanceof String)) {
				MessageManager mm = EngineMessage.get();
				throw new RQException(fn + mm.getMessage("function.paramTypeError"));
			}
			try {
				value = new SimpleDateFormat((String)values[1]).parse((String)value);
			} catch (ParseException e) {
				throw new RQException(fn + e.getMessage());
			}
		} else if (value instanceof String) {
			value = Variant.parseDate((String)value);
		} else if (value instanceof Number) {
			// Milliseconds since 1970-01-01 00:00:00 UTC, as datetime reads them.
			value = new Date(((Number)value).longValue());
		}

		if (!(value instanceof Date)) {
			MessageManager mm = EngineMessage.get();
			throw new RQException(fn + mm.getMessage("function.paramTypeError"));
		}

		// convert drops the time of day for a date and puts a time on 1970-01-01.
		return Variant.convert(value, type);
	}
}
