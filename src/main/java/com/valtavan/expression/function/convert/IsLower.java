/*
 * Tests whether the first character of a string is an ASCII lowercase letter, a to z. A number is
 * tested the same way, as a character code. Empty strings, other types and null give FALSE.
 */
package com.valtavan.expression.function.convert;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.Function;
import com.valtavan.resources.EngineMessage;

/**
 * 判断第一个字符是不是小写字母，例如islower(“abcd”)，字符串的第一个字符是小写字母
 * 或者参数是整数，并且是小写字母的ASCII码返回true,否则返回false
 */
public class IsLower extends Function {
	public Object calculate(Context ctx) {
		if (param == null || !param.isLeaf()) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("islower" + mm.getMessage("function.invalidParam"));
		}

		Object result = param.getLeafExpression().calculate(ctx);
		if (result instanceof String) {
			String s = (String)result;
			// Only the first character matters, so "aB" gives TRUE and "Ab" gives FALSE.
			if (s.length() > 0) {
				char ch = s.charAt(0);
				if (ch >= 'a' && ch <= 'z') {
					return Boolean.TRUE;
				} else {
					return Boolean.FALSE;
				}
			} else {
				return Boolean.FALSE;
			}
		} else if (result instanceof Number) {
			// Truncated to a code, so 97 ('a') gives TRUE and 65 ('A') gives FALSE.
			int n = ((Number)result).intValue();
			if (n >= 'a' && n <= 'z') {
				return Boolean.TRUE;
			} else {
				return Boolean.FALSE;
			}
		} else {
			return Boolean.FALSE;
		}
	}
}
