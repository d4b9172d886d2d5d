/*
 * Tests whether the first character of a string is an ASCII letter, a to z or A to Z. An integer
 * is tested the same way as a character code. Empty strings, other types and null give FALSE.
 */
package com.valtavan.expression.function.convert;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.Function;
import com.valtavan.resources.EngineMessage;

/**
 * 判断第一个字符是不是字母，例如isAlpha(“abcd”)，字符串的第一个字符是字母，或
 * 者参数是整数，并且是大小写字母的ASCII码返回true,否则返回false
 */
public class IsAlpha extends Function {
	public Object calculate(Context ctx) {
		if (param == null || !param.isLeaf()) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("isalpha" + mm.getMessage("function.invalidParam"));
		}

		Object result = param.getLeafExpression().calculate(ctx);
		if (result instanceof String) {
			String s = (String)result;
			// Only the first character is examined, so "a1" gives TRUE.
			if (s.length() > 0) {
				char ch = s.charAt(0);
				// These are plain range checks, so accented and other non-ASCII letters give
				// FALSE.
				if ((ch >= 'a'  && ch <= 'z') || (ch >= 'A' && ch <= 'Z')) {
					return Boolean.TRUE;
				} else {
					return Boolean.FALSE;
				}
			} else {
				return Boolean.FALSE;
			}
		} else if (result instanceof Number) {
			// intValue truncates. 65.9 becomes 65, which is 'A', so the result is TRUE.
			int n = ((Number)result).intValue();
			if ((n >= 'a'  && n <= 'z') || (n >= 'A' && n <= 'Z')) {
				return Boolean.TRUE;
			} else {
				return Boolean.FALSE;
			}
		} else {
			return Boolean.FALSE;
		}
	}
}
