/*
 * Returns the member count of the source sequence as an Integer and rejects any argument, since
 * the count takes none.
 */
package com.valtavan.expression.function.series;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.SeriesFunction;
import com.valtavan.resources.EngineMessage;

/**
 * 返回序列的成员数，空成员也计数（count只计非空成员）
 * A.len()
 */
public class SerLen extends SeriesFunction {
	public Object calculate(Context ctx) {
		if (param != null) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("len" + mm.getMessage("function.invalidParam"));
		}
		return new Integer(srcSeries.length());
	}
}
