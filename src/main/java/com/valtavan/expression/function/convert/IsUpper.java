/*
 * Tests whether the first character of a string is an ASCII uppercase letter, A to Z. A number is
 * tested the same way, as a character code. Empty strings, other types and null give FALSE.
 */
package com.valtavan.expression.function.convert;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.Function;
import com.valtavan.resources.EngineMessage;

/**
 * 判断第一个字符是不是大写字母，例如isUpper(“abcd”)，字符串的第一个字符是大写字母
 * 或者参数是整数，并且是大写字母的ASCII码返回true,否则返回false
 */
public class IsUpper extends Function {
	public Object calculate(Context ctx) {
		if (param == null || !param.isLeaf()) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("isupper" + mm.getMessage("function.invalidParam"));
		}

		Object result = param.getLeafExpression().calculate(ctx);
		if (result instanceof String) {
			String s = (String)result;
			// Only the first character matters, so "Ab" gives TRUE and "aB" gives FALSE.
			if (s.length() > 0) {
				char ch = s.charAt(0);
				if (ch >= 'A' && ch <= 'Z') {
					return Boolean.TRUE;
				} else {
					return Boolean.FALSE;
				}
			} else {
				return Boolean.FALSE;
			}
		} else if (result instanceof Number) {
			// Truncated to a code, so 90 ('Z') gives TRUE and 122 ('z') gives FALSE.
			int n = ((Number)result).intValue();
			if (n >= 'A' && n <= 'Z') {
				return Boolean.TRUE;
			} else {
				return Boolean.FALSE;
			}
		} else {
			return Boolean.FALSE;
		}
	}
}
