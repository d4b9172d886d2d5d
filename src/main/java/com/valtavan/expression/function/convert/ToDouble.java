/*
 * Converts the value through ToNumber.toNumber and returns it as a Double, or null.
 */
package com.valtavan.expression.function.convert;

import com.valtavan.dm.Context;
import com.valtavan.expression.Function;

/**
 * 把数或像数的串转成双精度浮点数
 * double(x)
 */
public class ToDouble extends Function {
	public Object calculate(Context ctx) {
		Number n = ToNumber.toNumber("double", param, ctx);
		return n == null ? null : new Double(n.doubleValue());
	}
}
