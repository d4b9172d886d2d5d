/*
 * Evaluates the single argument of ln and returns its natural logarithm as a Double, so ln(1) is
 * 0.0; null passes through and a non-number is a type error.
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
 * 返回数字的自然对数
 *
 */
public class Log extends Function {
	public Object calculate(Context ctx) {
		// Only one plain argument is accepted; anything else raises invalidParam.
		if (param == null || !param.isLeaf()) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("ln" + mm.getMessage("function.invalidParam"));
		}

		Expression exp = param.getLeafExpression();
		Object o = exp.calculate(ctx);
		if (o == null) {
			return o;
		} else if (!(o instanceof Number)) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("ln" + mm.getMessage("function.paramTypeError"));
		}

		// Zero gives -Infinity and a negative input gives NaN, not an error.
		return new Double(Math.log(Variant.doubleValue(o)));
	}
}
