package com.valtavan.expression.function.math;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.Expression;
import com.valtavan.expression.Function;
import com.valtavan.resources.EngineMessage;
import com.valtavan.util.Variant;

/**
 * 返回非负整数的阶乘
 *
 */
public class Fact extends Function {
	public Object calculate(Context ctx) {
		// Exactly one plain parameter is required.
		if (param == null || !param.isLeaf()) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("fact" + mm.getMessage("function.invalidParam"));
		}

		Expression exp = param.getLeafExpression();
		Object o = exp.calculate(ctx);
		if (o == null) {
			return o;
		} else if (!(o instanceof Number)) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("fact" + mm.getMessage("function.paramTypeError"));
		}

		// A fraction is truncated first, so fact(4.9) is fact(4). A negative number has no
		// factorial.
		int n = ((Number)o).intValue();
		if (n < 0) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("fact" + mm.getMessage("function.invalidParam"));
		}

		// multiply keeps Integer while the product fits and promotes to Long, then BigInteger, so
		// fact(13) is a Long and fact(21) a BigInteger.
		Object result = new Integer(1);
		for (int i = 2; i <= n; ++i) {
			result = Variant.multiply(result, new Integer(i));
		}
		return result;
	}
}
