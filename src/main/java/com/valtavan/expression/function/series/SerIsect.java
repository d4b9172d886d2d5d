/*
 * Intersects the member sequences of a sequence, or the values an expression gives for each
 * member. It folds from left to right, so the result keeps the first sequence's order.
 */
package com.valtavan.expression.function.series;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.Sequence;
import com.valtavan.expression.SeriesFunction;
import com.valtavan.resources.EngineMessage;

/**
 * 求成员序列的交集，成员的次序同第一个成员序列
 * A.isect()
 * A.isect(x) 求各成员的x值的交集
 * 选项b：各成员序列都已按升序排列
 */
public class SerIsect extends SeriesFunction {
	public Object calculate(Context ctx) {
		Sequence seqs;
		if (param == null) {
			seqs = srcSeries;
		} else if (param.isLeaf()) {
			seqs = srcSeries.calc(param.getLeafExpression(), ctx);
		} else {
			MessageManager mm = EngineMessage.get();
			throw new RQException("isect" + mm.getMessage("function.invalidParam"));
		}

		int len = seqs.length();
		// An empty source returns an empty sequence, not an error, because there is no first
		// sequence to start the fold from.
		if (len == 0) {
			return new Sequence(0);
		}

		// A member that is not a sequence counts as a one-member sequence, as in conj and diff.
		boolean isSorted = option != null && option.indexOf('b') != -1;
		Sequence result = new Sequence(toSequence(seqs.get(1)));
		// Pairwise fold: for [[1,2,3],[3,2],[2,5]] the steps give [2,3] and then [2].
		for (int i = 2; i <= len; ++i) {
			result = result.isect(toSequence(seqs.get(i)), isSorted);
		}
		return result;
	}

	/**
	 * Wraps a non-sequence member, null included, in a one-member sequence. A sequence is returned
	 * as it is.
	 */
	private static Sequence toSequence(Object obj) {
		if (obj instanceof Sequence) return (Sequence)obj;
		Sequence seq = new Sequence(1);
		seq.add(obj);
		return seq;
	}
}
