/*
 * Evaluates the single argument of atan and returns its arc tangent in radians, with any Number
 * type read as a double first.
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
 * 返回数字的反正切，结果为-pi/2到pi/2之间的弧度
 *
 */
public class Arctan extends Function {
	public Object calculate(Context ctx) {
		// Only one plain argument is accepted; anything else raises invalidParam before
		// evaluation.
		if (param == null || !param.isLeaf()) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("atan" + mm.getMessage("function.invalidParam"));
		}

		Expression exp = param.getLeafExpression();
		Object o = exp.calculate(ctx);
		// A null argument gives a null result rather than an error, so missing values pass
		// through.
		if (o == null) {
			return o;
		} else if (!(o instanceof Number)) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("atan" + mm.getMessage("function.paramTypeError"));
		}

		// Any number has an arc tangent; the result is always a Double.
		return new Double(Math.atan(Variant.doubleValue(o)));
	}
}
