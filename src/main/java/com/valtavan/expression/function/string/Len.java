/*
 * Implements len(s). It evaluates its single parameter and returns the character count as an
 * Integer, or null for a null value.
 */
package com.valtavan.expression.function.string;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.Function;
import com.valtavan.resources.EngineMessage;

/**
 * 返回串的字符数
 * len(s)
 */
public class Len extends Function {
	public Object calculate(Context ctx) {
		// Exactly one parameter is accepted. A list such as len(a,b) is not a leaf and is
		// rejected.
		if (param == null || !param.isLeaf()) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("len" + mm.getMessage("function.invalidParam"));
		}

		Object str = param.getLeafExpression().calculate(ctx);
		if (str == null) {
			return null;
		} else if (!(str instanceof String)) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("len" + mm.getMessage("function.paramTypeError"));
		}

		// length counts UTF-16 units, so a character outside the basic plane counts as 2.
		return new Integer(((String)str).length());
	}
}
