/*
 * Implements left(s,n), which takes characters from the start of s. A non-negative n keeps the
 * first n characters and a negative n drops -n characters from the end. Both slots must be filled,
 * and a null value in either gives null.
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
 * 取串左边的n个字符，n为负数时去掉右边的-n个字符
 * left(s,n)
 */
public class Left extends Function {
	public Object calculate(Context ctx) {
		ArrayList<Expression> leafList = new ArrayList<Expression>(2);
		if (param != null) {
			param.getAllLeafExpression(leafList);
		}

		if (leafList.size() != 2 || leafList.get(0) == null || leafList.get(1) == null) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("left" + mm.getMessage("function.invalidParam"));
		}

		Object str = leafList.get(0).calculate(ctx);
		Object n = leafList.get(1).calculate(ctx);
		if (str == null || n == null) {
			return null;
		} else if (!(str instanceof String) || !(n instanceof Number)) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("left" + mm.getMessage("function.paramTypeError"));
		}

		// left("abc",5) is "abc" and left("abc",-1) is "ab".
		String s = (String)str;
		int len = s.length();
		int count = ((Number)n).intValue();
		// end is the exclusive cut point. For "abcd", n=2 gives 2 and "ab", and n=-3 gives 1 and
		// "a". The branches below clamp end to the string's bounds, so substring never sees an
		// out-of-range index.
		int end = count < 0 ? len + count : count;
		if (end >= len) {
			return s;
		} else if (end <= 0) {
			return "";
		} else {
			return s.substring(0, end);
		}
	}
}
