/*
 * Tests whether the first character of a string is an ASCII digit, 0 to 9. A number is tested the
 * same way, as a character code. Empty strings, other types and null give FALSE.
 */
package com.valtavan.expression.function.convert;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.Function;
import com.valtavan.resources.EngineMessage;

/**
 * 判断第一个字符是不是数字，例如isDigit(“1234”)，字符串的第一个字符是数字，或
 * 者参数是整数，并且是0-9的ASCII码返回true,否则返回false
 */
public class IsDigit extends Function {
	public Object calculate(Context ctx) {
		if (param == null || !param.isLeaf()) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("isdigit" + mm.getMessage("function.invalidParam"));
		}

		Object result = param.getLeafExpression().calculate(ctx);
		if (result instanceof String) {
			String s = (String)result;
			// Only the first character matters, so "7x" gives TRUE.
			if (s.length() > 0) {
				char ch = s.charAt(0);
				if (ch >= '0'  && ch <= '9') {
					return Boolean.TRUE;
				} else {
					return Boolean.FALSE;
				}
			} else {
				return Boolean.FALSE;
			}
		} else if (result instanceof Number) {
			// A number is read as a character code, not as a value. The number 5 gives FALSE,
			// while 48, the code of '0', gives TRUE.
			int n = ((Number)result).intValue();
			if (n >= '0'  && n <= '9') {
				return Boolean.TRUE;
			} else {
				return Boolean.FALSE;
			}
		} else {
			return Boolean.FALSE;
		}
	}
}
