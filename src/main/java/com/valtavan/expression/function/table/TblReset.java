/*
 * Rejects any parameter, passes the options to the table's reset, and returns the table so the
 * call can be chained.
 */
package com.valtavan.expression.function.table;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.resources.EngineMessage;

/**
 * 清空序表的记录，返回序表本身
 * T.reset()
 * 可更新序表的选项s：只把各记录的更新状态置为未修改
 */
public class TblReset extends TableFunction {
	public Object calculate(Context ctx) {
		if (param != null) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("reset" + mm.getMessage("function.invalidParam"));
		}
		srcTable.reset(option);
		return srcTable;
	}
}
