/*
 * Counts the source sequence, or counts with one leaf expression via count(exp, ctx), and boxes
 * the int as an Integer. A composite parameter raises an invalid-parameter error.
 */
package com.valtavan.expression.function.series;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.Expression;
import com.valtavan.expression.SeriesFunction;
import com.valtavan.resources.EngineMessage;

public class SerCount extends SeriesFunction {
	public Object calculate(Context ctx) {
		if (param == null) {
			return new Integer(srcSeries.count());
		}

		if (param.isLeaf()) {
			Expression exp = param.getLeafExpression();
			return new Integer(srcSeries.count(exp, ctx));
		} else {
			MessageManager mm = EngineMessage.get();
			throw new RQException("count" + mm.getMessage("function.invalidParam"));
		}
	}
}
