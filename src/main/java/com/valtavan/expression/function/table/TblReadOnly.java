package com.valtavan.expression.function.table;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.UPTable;
import com.valtavan.resources.EngineMessage;

/**
 * 返回不记录更新状态的序表：可更新序表复制成普通序表，记录也被复制；普通序表返回它本身
 * T.readonly()
 */
public class TblReadOnly extends TableFunction {
	public Object calculate(Context ctx) {
		if (param != null) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("readonly" + mm.getMessage("function.invalidParam"));
		}

		// Changes to the copy are never written back, since it keeps no update state.
		return srcTable instanceof UPTable ? srcTable.dup("t") : srcTable;
	}
}
