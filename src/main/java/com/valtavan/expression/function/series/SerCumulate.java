/*
 * Builds a cumulative sequence from the source members, or from the values one leaf expression
 * yields per member. A composite parameter is rejected.
 */
package com.valtavan.expression.function.series;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.Sequence;
import com.valtavan.expression.Expression;
import com.valtavan.expression.SeriesFunction;
import com.valtavan.resources.EngineMessage;

public class SerCumulate extends SeriesFunction {
	public Object calculate(Context ctx) {
		if (param == null) {
			return srcSeries.cumulate();
		}

		if (param.isLeaf()) {
			Expression exp = param.getLeafExpression();
			// cumulate runs on the sequence that calc returns rather than on srcSeries itself.
			Sequence seriesAll = srcSeries.calc(exp, ctx);
			return seriesAll.cumulate();
		} else {
			MessageManager mm = EngineMessage.get();
			throw new RQException("cumulate" + mm.getMessage("function.invalidParam"));
		}
	}
}
