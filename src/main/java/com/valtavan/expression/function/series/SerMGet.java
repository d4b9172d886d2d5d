/*
 * Fetches members by position, taking numbers or sequences of numbers as arguments; a position out
 * of range gives null instead of an error. A single numeric argument returns the member itself.
 * Several arguments, or any sequence argument, return a new sequence of the members in argument
 * order.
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
 * 按位置取成员，位置为负数时从后往前数，超出序列时取null（get超出时出错）
 * A.m(i) 如A.m(-1)为最后一个成员
 * A.m(i1,i2,...)、A.m(P) 返回各位置上的成员组成的序列
 */
public class SerMGet extends SeriesFunction {
	public Object calculate(Context ctx) {
		ArrayList<Expression> leafList = new ArrayList<Expression>(2);
		if (param != null) {
			param.getAllLeafExpression(leafList);
		}

		int size = leafList.size();
		if (size == 0) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("m" + mm.getMessage("function.missingParam"));
		}

		Sequence result = new Sequence(size);
		for (int i = 0; i < size; ++i) {
			Expression exp = leafList.get(i);
			if (exp == null) {
				MessageManager mm = EngineMessage.get();
				throw new RQException("m" + mm.getMessage("function.invalidParam"));
			}

			Object obj = exp.calculate(ctx);
			// Only the one-number form returns a bare member; A.m([2]) still returns a one-member
			// sequence.
			if (size == 1 && obj instanceof Number) {
				return member(((Number)obj).intValue());
			} else if (obj instanceof Number) {
				result.add(member(((Number)obj).intValue()));
			} else if (obj instanceof Sequence) {
				Sequence pos = (Sequence)obj;
				for (int p = 1, len = pos.length(); p <= len; ++p) {
					Object v = pos.get(p);
					if (!(v instanceof Number)) {
						MessageManager mm = EngineMessage.get();
						throw new RQException("m" + mm.getMessage("function.paramTypeError"));
					}
					result.add(member(((Number)v).intValue()));
				}
			} else {
				MessageManager mm = EngineMessage.get();
				throw new RQException("m" + mm.getMessage("function.paramTypeError"));
			}
		}
		return result;
	}

	/**
	 * Negative positions count from the end. With length 5, -1 becomes 5 and -5 becomes 1, while
	 * -6 becomes 0; 0 and 6 fall outside 1..len and give null.
	 */
	private Object member(int index) {
		int len = srcSeries.length();
		if (index < 0) index += len + 1;
		return index < 1 || index > len ? null : srcSeries.get(index);
	}
}
