/*
 * Turns a number into the one-character string for that UTF-16 code. It returns null for null and
 * rejects other types and codes out of range.
 */
package com.valtavan.expression.function.convert;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.Function;
import com.valtavan.resources.EngineMessage;

/**
 * 返回编码对应的字符组成的串，char(65)为"A"
 */
public class ToChar extends Function {
	public Object calculate(Context ctx) {
		if (param == null || !param.isLeaf()) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("char" + mm.getMessage("function.invalidParam"));
		}

		// A null value returns null before any type check.
		Object value = param.getLeafExpression().calculate(ctx);
		if (value == null) {
			return null;
		} else if (!(value instanceof Number)) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("char" + mm.getMessage("function.paramTypeError"));
		}

		// Codes outside 0 to 0xFFFF are not single characters.
		int code = ((Number)value).intValue();
		if (code < 0 || code > Character.MAX_VALUE) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("char" + mm.getMessage("function.invalidParam"));
		}
		return String.valueOf((char)code);
	}
}
