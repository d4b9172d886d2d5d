/*
 * Returns TRUE when the single parameter evaluates to a Record or a subclass of it. Any other
 * value gives FALSE. A missing parameter, or one with several parts, throws.
 */
package com.valtavan.expression.function.convert;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.Record;
import com.valtavan.expression.Function;
import com.valtavan.resources.EngineMessage;

/**
 * 判断参数值是否是记录类型，ifr(record)
 */
public class IfRecord extends Function {
	public Object calculate(Context ctx) {
		if (param == null || !param.isLeaf()) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("ifr" + mm.getMessage("function.invalidParam"));
		}

		Object result = param.getLeafExpression().calculate(ctx);
		// A null value fails instanceof and so returns FALSE.
		if (result instanceof Record) {
			return Boolean.TRUE;
		} else {
			return Boolean.FALSE;
		}
	}
}
