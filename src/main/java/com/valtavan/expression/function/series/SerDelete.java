/*
 * Deletes members by one position or by a sequence of positions, taken from a single leaf
 * expression. It returns the sequence that was changed.
 */
package com.valtavan.expression.function.series;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.Sequence;
import com.valtavan.dm.Table;
import com.valtavan.expression.Expression;
import com.valtavan.expression.SeriesFunction;
import com.valtavan.resources.EngineMessage;

public class SerDelete extends SeriesFunction {
	public Object calculate(Context ctx) {
		if (param == null || !param.isLeaf()) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("delete" + mm.getMessage("function.invalidParam"));
		}
		
		Sequence result = srcSeries;
		// With option 'n', a non-Table source is first duplicated so the deletion lands on the
		// result of dup(null). A Table is still modified directly.
		if (option != null && option.indexOf('n') != -1) {
			if (!(result instanceof Table)) {
				result = result.dup(null);
			}
		}
		
		Expression exp = param.getLeafExpression();
		Object obj = exp.calculate(ctx);
		if (obj instanceof Number) {
			// intValue truncates, so 3.7 deletes position 3.
			int seq = ((Number)obj).intValue();
			result.delete(seq);
		} else if (obj instanceof Sequence) {
			Sequence seq = (Sequence)obj;
			result.delete(seq);
		} else {
			MessageManager mm = EngineMessage.get();
			throw new RQException("delete" + mm.getMessage("function.paramTypeError"));
		}

		return result;
	}
}
