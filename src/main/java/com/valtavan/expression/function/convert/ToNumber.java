/*
 * Converts a value to a number through toNumber, which int, long, double and decimal also call. It
 * gathers one or two leaf parameters and returns nulls and numbers as they are. A string is
 * trimmed, then parsed with Variant.parseNumber or with a DecimalFormat pattern taken from the
 * second parameter.
 */
package com.valtavan.expression.function.convert;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.Expression;
import com.valtavan.expression.Function;
import com.valtavan.expression.IParam;
import com.valtavan.resources.EngineMessage;
import com.valtavan.util.Variant;

import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.util.ArrayList;

/**
 * 把串转成数，数原样返回
 * number(s) 串按数的写法解析：整数为Integer、Long或BigDecimal，带小数点或指数的为Double
 * number(s,fmt) 按DecimalFormat的格式解析，如number("1,234.5","#,##0.0")
 */
public class ToNumber extends Function {
	public Object calculate(Context ctx) {
		return toNumber("number", param, ctx);
	}

	/**
	 * 计算参数并转成数，int、long、double和decimal共用
	 * @param fn 函数名，用于出错信息
	 * @param param 参数：值和可省略的格式
	 * @param ctx 计算上下文
	 * @return 数，值为null或空白串时返回null
	 */
	static Number toNumber(String fn, IParam param, Context ctx) {
		ArrayList<Expression> leafList = new ArrayList<Expression>(2);
		if (param != null) {
			param.getAllLeafExpression(leafList);
		}

		int size = leafList.size();
		// The value parameter must be present; only the format may be empty.
		if (size == 0 || size > 2 || leafList.get(0) == null) {
			MessageManager mm = EngineMessage.get();
			throw new RQException(fn + mm.getMessage("function.invalidParam"));
		}

		Object value = leafList.get(0).calculate(ctx);
		// Numbers pass unchanged, so number(2.5) stays a Double and each caller does its own
		// narrowing.
		if (value == null || value instanceof Number) {
			return (Number)value;
		} else if (!(value instanceof String)) {
			MessageManager mm = EngineMessage.get();
			throw new RQException(fn + mm.getMessage("function.paramTypeError"));
		}

		// A blank string is an empty value, as in an unfilled input cell.
		String str = ((String)value).trim();
		if (str.length() == 0) {
			return null;
		}

		Number n;
		// An empty second parameter, as in number(s,), parses without a format.
		Expression fmtExp = size == 2 ? leafList.get(1) : null;
		if (fmtExp == null) {
			n = Variant.parseNumber(str);
		} else {
			Object fmt = fmtExp.calculate(ctx);
			if (!(fmt instanceof String)) {
				MessageManager mm = EngineMessage.get();
				throw new RQException(fn + mm.getMessage("function.paramTypeError"));
			}

			// The whole string must be used up, so "12abc" is not read as 12.
			ParsePosition pos = new ParsePosition(0);
			// On failure parse returns null. On partial success the position stops short of the
			// end, so the check below rejects it.
			n = new DecimalFormat((String)fmt).parse(str, pos);
			if (pos.getIndex() != str.length()) {
				n = null;
			}
		}

		// A null from either parse means the string is not a number.
		if (n == null) {
			MessageManager mm = EngineMessage.get();
			throw new RQException(fn + mm.getMessage("function.paramTypeError"));
		}
		return n;
	}
}
