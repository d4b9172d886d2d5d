/*
 * Returns TRUE when the single parameter is a Number, or a String that Variant.parseNumber turns
 * into a non-null value. Other types and null give FALSE, as do strings whose parsing returns null
 * or throws.
 */
package com.valtavan.expression.function.convert;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.Function;
import com.valtavan.resources.EngineMessage;
import com.valtavan.util.Variant;

/**
 * 判断参数是不是数值，
 * 值类型是数值或是像数值的字符串返回true，否则返回false
 */
public class IfNumber extends Function {
	public Object calculate(Context ctx) {
		// Only an absent parameter or a comma list raises an error.
		if (param == null || !param.isLeaf()) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("ifnumber" + mm.getMessage("function.invalidParam"));
		}

		Object result = param.getLeafExpression().calculate(ctx);
		if (result instanceof Number) {
			return Boolean.TRUE;
		} else if (result instanceof String) {
			try {
				Number n = Variant.parseNumber((String)result);
				if(n == null) {
					return Boolean.FALSE;
				}else {
					return Boolean.TRUE;
				}
			}catch (Exception e) {
				return Boolean.FALSE;
			}
		} else {
			return Boolean.FALSE;
		}
	}
}
