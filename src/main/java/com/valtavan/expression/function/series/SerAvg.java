/*
 * Averages the source sequence, or the values one leaf expression yields for each member. A
 * composite parameter is rejected.
 */
package com.valtavan.expression.function.series;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.Expression;
import com.valtavan.expression.SeriesFunction;
import com.valtavan.resources.EngineMessage;

public class SerAvg extends SeriesFunction {
	public Object calculate(Context ctx) {
		if (param == null) {
			return srcSeries.average();
		}

		if (param.isLeaf()) {
			Expression exp = param.getLeafExpression();
			// calc evaluates exp in ctx for each member, and the average is taken over the
			// sequence it returns.
			return srcSeries.calc(exp, ctx).average();
		} else {
			MessageManager mm = EngineMessage.get();
			throw new RQException("avg" + mm.getMessage("function.invalidParam"));
		}
	}
}
