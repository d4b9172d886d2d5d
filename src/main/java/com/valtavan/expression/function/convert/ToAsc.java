/*
 * Returns the code of the first character of a string, or null for a null or empty string.
 */
package com.valtavan.expression.function.convert;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.Function;
import com.valtavan.resources.EngineMessage;

/**
 * 返回串的第一个字符的编码，asc("A")为65
 */
public class ToAsc extends Function {
	public Object calculate(Context ctx) {
		if (param == null || !param.isLeaf()) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("asc" + mm.getMessage("function.invalidParam"));
		}

		Object value = param.getLeafExpression().calculate(ctx);
		if (value == null) {
			return null;
		} else if (!(value instanceof String)) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("asc" + mm.getMessage("function.paramTypeError"));
		}

		// An empty string has no first character and gives null.
		String s = (String)value;
		// charAt gives one UTF-16 unit, so a character outside the Basic Multilingual Plane yields
		// its high surrogate.
		return s.length() == 0 ? null : new Integer(s.charAt(0));
	}
}
