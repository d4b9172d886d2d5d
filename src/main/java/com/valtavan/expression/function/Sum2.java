/*
 * Expression function that squares each argument with Variant.square and adds the squares left to
 * right with Variant.add. It needs at least one argument. A null first argument starts the total
 * at null, and later null arguments are skipped.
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

public class Sum2 extends Function {
	public Object calculate(Context ctx)
	{
		ArrayList<Expression> list = new ArrayList<Expression>(4);
		if (param != null) param.getAllLeafExpression(list);
		int size = list.size();
		
		if (size == 0) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("sum2" + mm.getMessage("function.missingParam"));
		}
		
		Expression param = list.get(0);
		Object result = param == null ? null : Variant.square(param.calculate(ctx));
		
		for (int i = 1; i < size; ++i) {
			param = list.get(i);
			if (param != null) {
				// For example, sum2(3,4) squares the arguments to 9 and 16 and returns 25.
				Object obj = Variant.square(param.calculate(ctx));
				result = Variant.add(result, obj);
			}
		}
		
		return result;
	}
}
