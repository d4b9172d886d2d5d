/*
 * Evaluates the single argument of acos and returns its arc cosine in radians as a Double; acos(1)
 * is 0.0.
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
 * 返回数字的反余弦，结果为0到pi之间的弧度
 *
 */
public class Arccos extends Function {
	public Object calculate(Context ctx) {
		// Only one plain argument is accepted; anything else raises invalidParam before
		// evaluation.
		if (param == null || !param.isLeaf()) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("acos" + mm.getMessage("function.invalidParam"));
		}

		Expression exp = param.getLeafExpression();
		Object o = exp.calculate(ctx);
		// A null argument gives a null result rather than an error, so missing values pass
		// through.
		if (o == null) {
			return o;
		} else if (!(o instanceof Number)) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("acos" + mm.getMessage("function.paramTypeError"));
		}

		// Outside [-1, 1] the result is NaN, not an error.
		return new Double(Math.acos(Variant.doubleValue(o)));
	}
}
