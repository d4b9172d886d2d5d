/*
 * Returns the tail of the source series from a 1-based position to the end, where a negative
 * position counts from the end. The members are copied one by one into a new sequence.
 */
package com.valtavan.expression.function.series;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.Sequence;
import com.valtavan.expression.SeriesFunction;
import com.valtavan.resources.EngineMessage;

/**
 * to(y,k)
 * 取出y序列从k开始到末尾的成员构成一个新序列，负数取倒数位置
 *
 */
public class SerTo extends SeriesFunction{

	/**
	 * 取出序列中的一段
	 * @param ctx 计算上下文
	 * @return 子序列
	 */
	public Object calculate(Context ctx) {
		if (param == null || !param.isLeaf()) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("to" + mm.getMessage("function.invalidParam"));
		}

		Object value = param.getLeafExpression().calculate(ctx);
		if (!(value instanceof Number)) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("to" + mm.getMessage("function.paramTypeError"));
		}

		Sequence serseq = srcSeries;
		// intValue truncates fractions, so 2.7 starts at member 2.
		int start = ((Number)value).intValue();
		int seqCount = serseq.length();

		// With 5 members: 3 gives members 3 to 5, and 6 gives an empty sequence. 0 gives an empty
		// sequence. -2 maps to 5+1-2 = 4, giving members 4 and 5. -5 maps to 1, giving all
		// members. -6 maps to 0, giving an empty sequence.
		if (start > 0) {
			if (start > seqCount) {
				return new Sequence(0);
			}
		} else if (start == 0) {
			return new Sequence(0);
		} else if ( (start = seqCount + 1 + start) < 1 ) {
			return new Sequence(0);
		}

		// The capacity equals the exact number of members copied.
		Sequence result = new Sequence(seqCount - start + 1);
		for (; start <= seqCount; start++) {
			result.add(serseq.get(start));
		}
		return result;
	}
}
