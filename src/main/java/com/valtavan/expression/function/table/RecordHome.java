/*
 * Implements r.home(). It takes no parameters, requires a Record on the left of the dot, and
 * returns the table that Record.home reports for it.
 */
package com.valtavan.expression.function.table;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.Record;
import com.valtavan.expression.UnknownMemFunction;
import com.valtavan.resources.EngineMessage;

/**
 * 返回记录所在的序表
 * r.home()
 */
public class RecordHome extends UnknownMemFunction {
	public Object calculate(Context ctx) {
		// Any parameter is rejected, and the left operand must be a single record.
		if (param != null) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("home" + mm.getMessage("function.invalidParam"));
		} else if (!(srcObj instanceof Record)) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("\".\"" + mm.getMessage("dot.recordLeft"));
		}
		return ((Record)srcObj).home();
	}

	/**
	 * Reports that the left side does not need to be an integer sequence.
	 */
	public boolean isLeftNeedIntSeries() {
		return false;
	}
}
