/*
 * Returns pi as a Double, or pi times one numeric argument; a null argument gives null and any
 * other type is an error.
 */
package com.valtavan.expression.function.math;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.Function;
import com.valtavan.resources.EngineMessage;
import com.valtavan.util.Variant;

/**
 * 返回圆周率pi，或者pi与参数的乘积
 * pi()
 * pi(x)
 */
public class Pi extends Function {
	public Object calculate(Context ctx) {
		// Only a call with no parameter at all gives the bare constant; several parameters fail
		// the leaf check below.
		if (param == null) {
			return new Double(Math.PI);
		} else if (!param.isLeaf()) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("pi" + mm.getMessage("function.invalidParam"));
		}

		Object o = param.getLeafExpression().calculate(ctx);
		if (o == null) {
			return null;
		} else if (!(o instanceof Number)) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("pi" + mm.getMessage("function.paramTypeError"));
		}

		// The result is a Double for every numeric input, so pi(2) is 6.283185307179586.
		return new Double(Math.PI * Variant.doubleValue(o));
	}
}
