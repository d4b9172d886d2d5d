/*
 * Computes differences over the source sequence, or over the values one leaf expression gives per
 * member. A composite parameter throws.
 */
package com.valtavan.expression.function.series;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.Sequence;
import com.valtavan.expression.Expression;
import com.valtavan.expression.SeriesFunction;
import com.valtavan.resources.EngineMessage;

public class SerDiff extends SeriesFunction {
	public Object calculate(Context ctx) {
		if (param == null) {
			return srcSeries.diff(option);
		}

		if (param.isLeaf()) {
			Expression exp = param.getLeafExpression();
			// The option string reaches diff unchanged in both branches.
			Sequence seriesAll = srcSeries.calc(exp, ctx);
			return seriesAll.diff(option);
		} else {
			MessageManager mm = EngineMessage.get();
			throw new RQException("diff" + mm.getMessage("function.invalidParam"));
		}
	}
}
