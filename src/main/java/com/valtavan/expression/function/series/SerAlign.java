/*
 * Builds a sequence as long as B by looking up each B member among the x values of A's members.
 * The a and p options choose between one match and all matches, and between members and positions.
 */
package com.valtavan.expression.function.series;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.Sequence;
import com.valtavan.expression.Expression;
import com.valtavan.expression.SeriesFunction;
import com.valtavan.resources.EngineMessage;

import java.util.ArrayList;

/**
 * 把序列A对齐到序列B：结果与B等长，第i个成员为A中x值等于B(i)的第一个成员，没有时为null
 * A.align(B)
 * A.align(B,x) x对A的成员计算，省略时为成员本身
 * 选项a：取所有相等的成员组成的序列；p：取成员的位置
 */
public class SerAlign extends SeriesFunction {
	public Object calculate(Context ctx) {
		ArrayList<Expression> leafList = new ArrayList<Expression>(2);
		if (param != null) {
			param.getAllLeafExpression(leafList);
		}

		int size = leafList.size();
		if (size == 0 || size > 2 || leafList.get(0) == null) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("align" + mm.getMessage("function.invalidParam"));
		}

		Object obj = leafList.get(0).calculate(ctx);
		// A null argument also fails this check and is a type error.
		if (!(obj instanceof Sequence)) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("align" + mm.getMessage("function.paramTypeError"));
		}

		Sequence target = (Sequence)obj;
		Expression exp = size == 2 ? leafList.get(1) : null;
		// keys runs parallel to srcSeries, so a position found in keys picks the same member of A.
		Sequence keys = exp == null ? srcSeries : srcSeries.calc(exp, ctx);
		boolean isAll = option != null && option.indexOf('a') != -1;
		boolean isPos = option != null && option.indexOf('p') != -1;

		int len = target.length();
		Sequence result = new Sequence(len);
		for (int i = 1; i <= len; ++i) {
			Object value = target.get(i);
			if (isAll) {
				// Values match as in ==; every match is kept, in A's order.
				Sequence pos = (Sequence)keys.pos(value, "a");
				result.add(isPos ? pos : srcSeries.get(pos));
			} else {
				// firstIndexOf returns 0 for no match; with A=[3,1,3] and B=[3,2] the result is
				// [3,null], or [1,null] with @p.
				int p = keys.firstIndexOf(value);
				if (p == 0) {
					result.add(null);
				} else {
					result.add(isPos ? new Integer(p) : srcSeries.get(p));
				}
			}
		}
		return result;
	}
}
