/*
 * Returns TRUE when the single parameter evaluates to a Sequence or any subclass of it. Any other
 * value gives FALSE. A missing or multi-part parameter throws.
 */
package com.valtavan.expression.function.convert;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.Sequence;
import com.valtavan.expression.Function;
import com.valtavan.resources.EngineMessage;

/**
 * 测试一个对象是否是序列对象，ifa(…)
 */
public class IfSeries extends Function {
	public Object calculate(Context ctx) {
		if (param == null || !param.isLeaf()) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("ifa" + mm.getMessage("function.invalidParam"));
		}
		
		Object result = param.getLeafExpression().calculate(ctx);
		// A null result fails instanceof and yields FALSE.
		if (result instanceof Sequence) {
			return Boolean.TRUE;
		} else {
			return Boolean.FALSE;
		}
	}
}
