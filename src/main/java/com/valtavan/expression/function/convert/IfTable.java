/*
 * Returns TRUE when the single parameter evaluates to a Table or a subclass of it. Any other value
 * gives FALSE. A missing or multi-part parameter throws.
 */
package com.valtavan.expression.function.convert;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.Table;
import com.valtavan.expression.Function;
import com.valtavan.resources.EngineMessage;

/**
 * 判断参数值是否是序表类型，ifp(table)
 */
public class IfTable extends Function {
	public Object calculate(Context ctx) {
		if (param == null || !param.isLeaf()) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("ifp" + mm.getMessage("function.invalidParam"));
		}

		Object result = param.getLeafExpression().calculate(ctx);
		// A Sequence that is not a Table gives FALSE, and so does null.
		if (result instanceof Table) {
			return Boolean.TRUE;
		} else {
			return Boolean.FALSE;
		}
	}
}
