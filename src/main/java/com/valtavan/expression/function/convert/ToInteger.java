package com.valtavan.expression.function.convert;

import com.valtavan.dm.Context;
import com.valtavan.expression.Function;

/**
 * 把数或像数的串转成整数，小数部分被截去
 * int(x)
 */
public class ToInteger extends Function {
	public Object calculate(Context ctx) {
		Number n = ToNumber.toNumber("int", param, ctx);
		// intValue truncates toward zero: int(2.7) is 2 and int(-2.7) is -2.
		return n == null ? null : new Integer(n.intValue());
	}
}
