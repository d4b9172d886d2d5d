/*
 * Picks members of the source sequence by 1-based position. A single number gives one member;
 * several numbers or sequences of positions are flattened into one position sequence, and the
 * members come back in that order.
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
 * 按位置取成员，位置从1开始，超出序列时出错（m函数超出时取null）
 * A.get(i)
 * A.get(i1,i2,...)、A.get(P) 返回各位置上的成员组成的序列
 */
public class SerGet extends SeriesFunction {
	public Object calculate(Context ctx) {
		ArrayList<Expression> leafList = new ArrayList<Expression>(2);
		if (param != null) {
			param.getAllLeafExpression(leafList);
		}

		int size = leafList.size();
		if (size == 0) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("get" + mm.getMessage("function.missingParam"));
		}

		Sequence pos = new Sequence(size);
		for (int i = 0; i < size; ++i) {
			Expression exp = leafList.get(i);
			if (exp == null) {
				MessageManager mm = EngineMessage.get();
				throw new RQException("get" + mm.getMessage("function.invalidParam"));
			}

			Object obj = exp.calculate(ctx);
			// Only a lone numeric argument returns the member itself; intValue truncates, so
			// get(2.7) reads position 2.
			if (size == 1 && obj instanceof Number) {
				return srcSeries.get(((Number)obj).intValue());
			} else if (obj instanceof Number) {
				// Numbers and sequences may be mixed: get(1,[3,2]) gives [A(1),A(3),A(2)]. A null
				// value is neither and is a type error.
				pos.add(obj);
			} else if (obj instanceof Sequence) {
				pos.addAll((Sequence)obj);
			} else {
				MessageManager mm = EngineMessage.get();
				throw new RQException("get" + mm.getMessage("function.paramTypeError"));
			}
		}

		// A position outside 1..length raises the index error of Sequence.get.
		return srcSeries.get(pos);
	}
}
