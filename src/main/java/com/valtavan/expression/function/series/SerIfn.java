package com.valtavan.expression.function.series;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.SeriesFunction;
import com.valtavan.resources.EngineMessage;

/**
 * 返回序列中第一个非空的成员，都为空时返回null
 * A.ifn()
 * A.ifn(x) 返回第一个非空的x值
 */
public class SerIfn extends SeriesFunction {
	public Object calculate(Context ctx) {
		if (param == null) {
			return srcSeries.ifn();
		} else if (param.isLeaf()) {
			// Every member is calculated before the first non-null value is taken.
			return srcSeries.calc(param.getLeafExpression(), ctx).ifn();
		} else {
			MessageManager mm = EngineMessage.get();
			throw new RQException("ifn" + mm.getMessage("function.invalidParam"));
		}
	}
}
