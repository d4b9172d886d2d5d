/*
 * Converts through ToNumber.toNumber and returns a Long with any fraction dropped, or null.
 */
package com.valtavan.expression.function.convert;

import com.valtavan.dm.Context;
import com.valtavan.expression.Function;

/**
 * 把数或像数的串转成长整数，小数部分被截去
 * long(x)
 */
public class ToLong extends Function {
	public Object calculate(Context ctx) {
		Number n = ToNumber.toNumber("long", param, ctx);
		return n == null ? null : new Long(n.longValue());
	}
}
