/*
 * Returns the minute field of one date argument as an Integer; a string argument is parsed into a
 * date first, a null result passes through as null, and any other type or parameter shape throws
 * an RQException.
 */
package com.valtavan.expression.function.datetime;

import com.valtavan.common.DateFactory;
import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.Expression;
import com.valtavan.expression.Function;
import com.valtavan.resources.EngineMessage;
import com.valtavan.util.Variant;

import java.util.Date;

/**
 * 返回日期的minute字段值
 *
 */
public class Minute extends Function {
	public Object calculate(Context ctx) {
		// No parameter, or a parameter that is not a single leaf expression, is rejected before
		// anything is calculated.
		if (param == null || !param.isLeaf()) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("minute" + mm.getMessage("function.invalidParam"));
		}

		Expression exp = param.getLeafExpression();
		Object obj = exp.calculate(ctx);
		if (obj == null) return obj;

		if (obj instanceof String) {
			// Whatever parseDate returns that is not a Date ends in the type error below.
			obj = Variant.parseDate((String)obj);
		}

		if (obj instanceof Date) {
			return new Integer(DateFactory.get().minute((Date)obj));
		} else {
			MessageManager mm = EngineMessage.get();
			throw new RQException("minute" + mm.getMessage("function.paramTypeError"));
		}
	}
}
