/*
 * Implements right(s,n), which takes characters from the end of s. A non-negative n keeps the last
 * n characters and a negative n drops -n characters from the start. A null in either argument
 * gives null, and values of the wrong type are errors.
 */
package com.valtavan.expression.function.string;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.Expression;
import com.valtavan.expression.Function;
import com.valtavan.resources.EngineMessage;

import java.util.ArrayList;

/**
 * 取串右边的n个字符，n为负数时去掉左边的-n个字符
 * right(s,n)
 */
public class Right extends Function {
	public Object calculate(Context ctx) {
		ArrayList<Expression> leafList = new ArrayList<Expression>(2);
		if (param != null) {
			param.getAllLeafExpression(leafList);
		}

		if (leafList.size() != 2 || leafList.get(0) == null || leafList.get(1) == null) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("right" + mm.getMessage("function.invalidParam"));
		}

		Object str = leafList.get(0).calculate(ctx);
		Object n = leafList.get(1).calculate(ctx);
		if (str == null || n == null) {
			return null;
		} else if (!(str instanceof String) || !(n instanceof Number)) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("right" + mm.getMessage("function.paramTypeError"));
		}

		// Mirrors left: right("abc",5) is "abc" and right("abc",-1) is "bc".
		String s = (String)str;
		int len = s.length();
		int count = ((Number)n).intValue();
		// start is the index where the result begins. For "abcd", n=1 gives 3 and "d", and n=-1
		// gives 1 and "bcd".
		int start = count < 0 ? -count : len - count;
		// start is clamped to the string's bounds so substring never sees an invalid index. n=0
		// makes start equal the length, which gives the empty string.
		if (start <= 0) {
			return s;
		} else if (start >= len) {
			return "";
		} else {
			return s.substring(start);
		}
	}
}
