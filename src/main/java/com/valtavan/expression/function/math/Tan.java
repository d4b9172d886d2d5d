/*
 * Computes the tangent of one numeric argument, taken as radians, and returns it as a Double. A
 * null value yields null, and a non-number or a missing or compound parameter raises an
 * RQException.
 */
package com.valtavan.expression.function.math;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.Expression;
import com.valtavan.expression.Function;
import com.valtavan.resources.EngineMessage;
import com.valtavan.util.Variant;

/**
 * 返回以弧度表达的角的正切
 *
 */
public class Tan extends Function {
	public Object calculate(Context ctx) {
		if (param == null || !param.isLeaf()) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("tan" + mm.getMessage("function.invalidParam"));
		}

		Expression exp = param.getLeafExpression();
		Object o = exp.calculate(ctx);
		if (o == null) {
			return o;
		} else if (!(o instanceof Number)) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("tan" + mm.getMessage("function.paramTypeError"));
		}

		// Near odd multiples of π/2 the result becomes very large in magnitude rather than an
		// error.
		return new Double(Math.tan(Variant.doubleValue(o)));
	}
}
