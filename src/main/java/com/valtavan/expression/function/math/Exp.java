/*
 * Evaluates the single argument of exp and returns e raised to that power as a Double, so exp(0)
 * is 1.0; a very negative power underflows to 0.0.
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
 * 返回e的n次幂
 *
 */
public class Exp extends Function {
	public Object calculate(Context ctx) {
		// Only one plain argument is accepted; anything else raises invalidParam before
		// evaluation.
		if (param == null || !param.isLeaf()) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("exp" + mm.getMessage("function.invalidParam"));
		}

		Expression exp = param.getLeafExpression();
		Object o = exp.calculate(ctx);
		// A null argument yields null instead of an error.
		if (o == null) {
			return o;
		} else if (!(o instanceof Number)) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("exp" + mm.getMessage("function.paramTypeError"));
		}

		// Large inputs overflow to Infinity rather than throwing.
		return new Double(Math.exp(Variant.doubleValue(o)));
	}
}
