/*
 * Returns TRUE only when the single parameter evaluates to a String, FALSE otherwise. A missing or
 * multi-part parameter throws.
 */
package com.valtavan.expression.function.convert;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.Function;
import com.valtavan.resources.EngineMessage;

/**
 * 判断参数是不是字符串，
 * 如果值类型是字符串返回true，否则返回false
 */
public class IfString extends Function {
	public Object calculate(Context ctx) {
		if (param == null || !param.isLeaf()) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("ifstring" + mm.getMessage("function.invalidParam"));
		}

		Object result = param.getLeafExpression().calculate(ctx);
		// The empty string still counts as a String; null does not.
		if (result instanceof String) {
			return Boolean.TRUE;
		} else {
			return Boolean.FALSE;
		}
	}
}
