/*
 * Implements fill(s,n). It evaluates both parameters, returns null if either is null, and
 * otherwise builds s repeated n times in one buffer.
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
 * 把串重复n次连成一个串
 * fill(s,n)
 */
public class Fill extends Function {
	public Object calculate(Context ctx) {
		ArrayList<Expression> leafList = new ArrayList<Expression>(2);
		if (param != null) {
			param.getAllLeafExpression(leafList);
		}

		if (leafList.size() != 2 || leafList.get(0) == null || leafList.get(1) == null) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("fill" + mm.getMessage("function.invalidParam"));
		}

		Object str = leafList.get(0).calculate(ctx);
		Object n = leafList.get(1).calculate(ctx);
		// Null in either argument is returned before the type check, so fill(null,"x") gives null
		// instead of an error.
		if (str == null || n == null) {
			return null;
		} else if (!(str instanceof String) || !(n instanceof Number)) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("fill" + mm.getMessage("function.paramTypeError"));
		}

		// A count below 1 gives an empty string.
		int count = ((Number)n).intValue();
		String s = (String)str;
		// The capacity is count times the string length, with a negative count clamped to 0. For
		// fill("ab",3) that is 6 and the result is "ababab". n is truncated by intValue, so 2.9
		// repeats twice.
		StringBuffer sb = new StringBuffer(Math.max(count, 0) * s.length());
		for (int i = 0; i < count; ++i) {
			sb.append(s);
		}
		return sb.toString();
	}
}
