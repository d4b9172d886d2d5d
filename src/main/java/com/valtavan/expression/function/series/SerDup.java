/*
 * Duplicates the source sequence with Sequence.dup, passing the option string through. Any
 * parameter at all is an error, so only the bare form works.
 */
package com.valtavan.expression.function.series;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.SeriesFunction;
import com.valtavan.resources.EngineMessage;

public class SerDup extends SeriesFunction {
	public Object calculate(Context ctx) {
		if (param != null) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("dup" + mm.getMessage("function.invalidParam"));
		}

		return srcSeries.dup(option);
	}
}
