/*
 * Negates a logical value. isTrue is shared with And and Or; it turns null into false and throws
 * for any value that is not a Boolean, so !1 fails.
 */
package com.valtavan.expression.operator;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.Node;
import com.valtavan.resources.EngineMessage;

/**
 * 逻辑非!a
 *
 */
public class Not extends Node {
	public Object calculate(Context ctx) {
		return Boolean.valueOf(!isTrue(right.calculate(ctx)));
	}

	/**
	 * 逻辑运算的值：null为假，不是布尔值时出错
	 */
	static boolean isTrue(Object obj) {
		if (obj == null) return false;
		if (obj instanceof Boolean) return ((Boolean)obj).booleanValue();

		MessageManager mm = EngineMessage.get();
		throw new RQException(mm.getMessage("engine.needBoolExp"));
	}
}
