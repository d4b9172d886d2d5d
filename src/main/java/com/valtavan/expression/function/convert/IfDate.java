/*
 * Returns TRUE when the single parameter evaluates to a Date. It also returns TRUE for a String
 * that the default-locale, default-style DateFormat can parse. Every other value, including null,
 * gives FALSE.
 */
package com.valtavan.expression.function.convert;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.Function;
import com.valtavan.resources.EngineMessage;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

/**
 * 判断参数是不是日期，
 * 值类型是日期或是像日期的字符串返回true，否则返回false
 */
public class IfDate extends Function {
	public Object calculate(Context ctx) {
		// A missing parameter or a comma list throws instead of returning FALSE.
		if (param == null || !param.isLeaf()) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("ifdate" + mm.getMessage("function.invalidParam"));
		}

		Object result = param.getLeafExpression().calculate(ctx);
		if (result instanceof Date) {
			return Boolean.TRUE;
		} else if (result instanceof String) {
			// A new format is created on each call. Its parse(String) needs only a date at the
			// start of the text, so trailing characters do not cause FALSE.
			DateFormat df = DateFormat.getDateInstance();
			try {
				Date d = df.parse((String)result);
				if(d != null) {
					return Boolean.TRUE;
				}else {
					return Boolean.FALSE;
				}
			} catch (ParseException e) {
				return Boolean.FALSE;
			}
		} else {
			return Boolean.FALSE;
		}
	}
}
