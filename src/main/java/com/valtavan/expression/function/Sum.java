/*
 * Expression function that adds its arguments left to right with Variant.add, evaluating each
 * non-null argument once. A null first argument starts the total at null, and later null arguments
 * are skipped. Having no arguments at all is an error.
 */
package com.valtavan.expression.function;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.Expression;
import com.valtavan.expression.Function;
import com.valtavan.resources.EngineMessage;
import com.valtavan.util.Variant;

import java.util.ArrayList;

public class Sum extends Function {
	public Object calculate(Context ctx)
	{
		ArrayList<Expression> list = new ArrayList<Expression>(4);
		if (param != null) param.getAllLeafExpression(list);
		int size = list.size();
		
		if (size == 0) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("sum" + mm.getMessage("function.missingParam"));
		}
		
		Expression param = list.get(0);
		Object result = param == null ? null : param.calculate(ctx);
		
		// For example, sum(1,2,3) builds the running total 1, then 3, then 6.
		for (int i = 1; i < size; ++i) {
			param = list.get(i);
			if (param != null) {
				Object obj = param.calculate(ctx);
				result = Variant.add(result, obj);
			}
		}
		
		return result;
	}
}
