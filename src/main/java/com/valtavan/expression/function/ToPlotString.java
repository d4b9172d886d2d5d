/*
 * Expression function that evaluates each argument in order into a sequence, adding null for null
 * leaf expressions. It returns that sequence's string form from Sequence.toString, called with a
 * null first argument and the call's option.
 */
package com.valtavan.expression.function;

import com.valtavan.dm.Context;
import com.valtavan.dm.Sequence;
import com.valtavan.expression.Expression;
import com.valtavan.expression.Function;

import java.util.ArrayList;

/**
 * 得到取值表达式参数的字符串表达式(ToString of List)
 */

public class ToPlotString extends Function {

	public Object calculate(Context ctx) {
		ArrayList<Expression> list = new ArrayList<Expression>(4);
		if (param != null) param.getAllLeafExpression(list);
		int size = list.size();
		int i = 0;

		Sequence seq = new Sequence(size);
		while (i < size) {
			Expression exp = list.get(i);
			if (exp == null) {
				seq.add(null);
			} else {
				seq.add(exp.calculate(ctx));
			}
			i++;
		}
		return seq.toString(null, option);
	}
}
