/*
 * Implements lower(s). It evaluates one parameter and returns it in lower case using the JVM's
 * default locale, passing null through and rejecting values that are not strings.
 */
package com.valtavan.expression.function.string;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.Function;
import com.valtavan.resources.EngineMessage;

/**
 * 把串中的字母转成小写
 * lower(s)
 */
public class Lower extends Function {
	public Object calculate(Context ctx) {
		// Only a single leaf parameter is allowed.
		if (param == null || !param.isLeaf()) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("lower" + mm.getMessage("function.invalidParam"));
		}

		Object str = param.getLeafExpression().calculate(ctx);
		// Null is returned before the type check, so lower of an empty field gives null instead of
		// an error.
		if (str == null) {
			return null;
		} else if (!(str instanceof String)) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("lower" + mm.getMessage("function.paramTypeError"));
		}

		// Characters other than letters are kept as they are.
		return ((String)str).toLowerCase();
	}
}
