/*
 * Reads the update status from an updatable record or table on the left of the dot, passing the
 * options along. A record takes no parameter. A table takes one numeric leaf k, truncated to int,
 * and asks the table for the status of its k-th record. Anything else on the left throws. The int
 * result is boxed.
 */
package com.valtavan.expression.function.table;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.UPRecord;
import com.valtavan.dm.UPTable;
import com.valtavan.expression.UnknownMemFunction;
import com.valtavan.resources.EngineMessage;

/**
 * 可更新记录的更新状态：0 未修改，1 修改过，2 新建
 * r.status() 返回记录的状态
 * T.status(k) 返回可更新序表第k条记录的状态
 * 选项n：先把状态置为新建；0：先把状态置为未修改
 */
public class UPStatus extends UnknownMemFunction {
	public Object calculate(Context ctx) {
		if (srcObj instanceof UPRecord) {
			if (param != null) {
				MessageManager mm = EngineMessage.get();
				throw new RQException("status" + mm.getMessage("function.invalidParam"));
			}
			return new Integer(((UPRecord)srcObj).status(option));
		} else if (srcObj instanceof UPTable) {
			// The table form needs exactly one leaf, so status() and a comma list both throw.
			if (param == null || !param.isLeaf()) {
				MessageManager mm = EngineMessage.get();
				throw new RQException("status" + mm.getMessage("function.invalidParam"));
			}

			Object k = param.getLeafExpression().calculate(ctx);
			if (!(k instanceof Number)) {
				MessageManager mm = EngineMessage.get();
				throw new RQException("status" + mm.getMessage("function.paramTypeError"));
			}
			return new Integer(((UPTable)srcObj).status(((Number)k).intValue(), option));
		} else {
			MessageManager mm = EngineMessage.get();
			throw new RQException("status" + mm.getMessage("engine.needUP"));
		}
	}

	public boolean isLeftNeedIntSeries() {
		return false;
	}
}
