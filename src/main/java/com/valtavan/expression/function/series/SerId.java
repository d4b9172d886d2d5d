/*
 * Returns the distinct values of the source sequence or of an x calculated for each member,
 * passing the option through to Sequence.id.
 */
package com.valtavan.expression.function.series;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.Sequence;
import com.valtavan.expression.SeriesFunction;
import com.valtavan.resources.EngineMessage;

/**
 * 返回序列中不同的值，按首次出现的次序
 * A.id()
 * A.id(x) 返回不同的x值
 * 选项o：序列已按值排好，只与前一个值比较
 */
public class SerId extends SeriesFunction {
	public Object calculate(Context ctx) {
		Sequence values;
		if (param == null) {
			values = srcSeries;
		} else if (param.isLeaf()) {
			// x is calculated for every member first, and the distinct values are taken from those
			// results.
			values = srcSeries.calc(param.getLeafExpression(), ctx);
		} else {
			MessageManager mm = EngineMessage.get();
			throw new RQException("id" + mm.getMessage("function.invalidParam"));
		}

		return values.id(option);
	}
}
