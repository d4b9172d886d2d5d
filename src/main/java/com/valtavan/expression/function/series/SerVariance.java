package com.valtavan.expression.function.series;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.Sequence;
import com.valtavan.expression.SeriesFunction;
import com.valtavan.resources.EngineMessage;
import com.valtavan.util.Variant;

/**
 * 求序列的方差，空成员不参加运算
 * A.variance()
 * A.variance(x) 求x的方差
 * 选项s：样本方差，除以n-1；缺省为总体方差，除以n
 */
public class SerVariance extends SeriesFunction {
	public Object calculate(Context ctx) {
		Sequence values;
		if (param == null) {
			values = srcSeries;
		} else if (param.isLeaf()) {
			values = srcSeries.calc(param.getLeafExpression(), ctx);
		} else {
			MessageManager mm = EngineMessage.get();
			throw new RQException("variance" + mm.getMessage("function.invalidParam"));
		}

		int len = values.length();
		int n = 0;
		double sum = 0;
		for (int i = 1; i <= len; ++i) {
			Object v = values.get(i);
			if (v != null) {
				// A member that is not a number raises Variant's notNumber error.
				sum += Variant.doubleValue(v);
				++n;
			}
		}

		boolean isSample = option != null && option.indexOf('s') != -1;
		int divisor = isSample ? n - 1 : n;
		if (divisor < 1) {
			return null;
		}

		// Deviations from the mean are summed, which loses less precision than the sum of squares
		// less the squared sum.
		double avg = sum / n;
		double dev = 0;
		for (int i = 1; i <= len; ++i) {
			Object v = values.get(i);
			if (v != null) {
				double d = Variant.doubleValue(v) - avg;
				dev += d * d;
			}
		}
		return new Double(dev / divisor);
	}
}
