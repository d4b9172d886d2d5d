/*
 * Swaps members of the source series at two sequences of positions. Both arguments are collected
 * as leaf expressions. Each must be present and evaluate to a Sequence, after which Sequence.swap
 * does the work and its result is returned.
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
 * swap(a,b)
 * 交换序列中由两个位置序列指定的成员
 *
 */
public class SerSwap extends SeriesFunction{

	/**
	 * 互换序列之间的值
	 * @param ctx 计算上下文
	 * @return 互换后的序列
	 */
	public Object calculate(Context ctx) {
		// Exactly two leaf expressions are required, and a missing parameter counts as zero. Each
		// entry is also checked for null before it is evaluated.
		ArrayList<Expression> expList = new ArrayList<Expression>(2);
		if (param != null) {
			param.getAllLeafExpression(expList);
		}

		int size = expList.size();
		if (size != 2) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("swap" + mm.getMessage("function.invalidParam"));
		}
		
		Expression exp1 = expList.get(0);
		if (exp1 == null) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("swap" + mm.getMessage("function.invalidParam"));
		}
		
		// The first argument is evaluated and type-checked before the second is even fetched, so
		// its errors are reported first.
		Object obj1 = exp1.calculate(ctx);
		if (!(obj1 instanceof Sequence)) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("swap" + mm.getMessage("function.paramTypeError"));
		}

		Expression exp2 = expList.get(1);
		if (exp2 == null) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("swap" + mm.getMessage("function.invalidParam"));
		}
		
		Object obj2 = exp2.calculate(ctx);
		if (!(obj2 instanceof Sequence)) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("swap" + mm.getMessage("function.paramTypeError"));
		}

		return srcSeries.swap((Sequence)obj1, (Sequence)obj2);
	}
}
