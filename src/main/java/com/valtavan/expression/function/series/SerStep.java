/*
 * Picks members at fixed offsets within each block of n consecutive members. All arguments are
 * first evaluated to ints, then checked, then turned into a position sequence that Sequence.get
 * resolves in one call.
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
 * 把序列每n个成员分为一段，取每段的第k1、k2……个成员组成新序列
 * A.step(n) 取每段的第一个成员，即第1、n+1、2n+1……个成员
 * A.step(n,k1,k2,...) 1<=ki<=n
 */
public class SerStep extends SeriesFunction {
	public Object calculate(Context ctx) {
		ArrayList<Expression> leafList = new ArrayList<Expression>(3);
		if (param != null) {
			param.getAllLeafExpression(leafList);
		}

		int size = leafList.size();
		if (size == 0) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("step" + mm.getMessage("function.missingParam"));
		}

		int []values = new int[size];
		for (int i = 0; i < size; ++i) {
			Expression exp = leafList.get(i);
			if (exp == null) {
				MessageManager mm = EngineMessage.get();
				throw new RQException("step" + mm.getMessage("function.invalidParam"));
			}

			Object obj = exp.calculate(ctx);
			if (!(obj instanceof Number)) {
				MessageManager mm = EngineMessage.get();
				throw new RQException("step" + mm.getMessage("function.paramTypeError"));
			}
			// intValue truncates, so step(2.9) uses n=2.
			values[i] = ((Number)obj).intValue();
		}

		int n = values[0];
		// With only n given the offset list is {1}, so [1..7].step(3) takes positions 1, 4 and 7.
		int []ks = size == 1 ? new int[] {1} : java.util.Arrays.copyOfRange(values, 1, size);
		for (int k : ks) {
			// Each offset must lie in 1..n and n must be at least 1. The n check also keeps the
			// block loop below from stepping by zero.
			if (n < 1 || k < 1 || k > n) {
				MessageManager mm = EngineMessage.get();
				throw new RQException("step" + mm.getMessage("function.invalidParam"));
			}
		}

		// The last segment may be short; positions past the end are skipped, so
		// [1..7].step(3,1,3) gives 1,3,4,6,7.
		int len = srcSeries.length();
		// Capacity is the full blocks times the offsets plus one more block's worth for a short
		// tail. For length 7, n 3 and two offsets this gives 2*2+2=6.
		Sequence pos = new Sequence(len / n * ks.length + ks.length);
		for (int base = 0; base < len; base += n) {
			for (int k : ks) {
				if (base + k <= len) pos.add(new Integer(base + k));
			}
		}
		return srcSeries.get(pos);
	}
}
