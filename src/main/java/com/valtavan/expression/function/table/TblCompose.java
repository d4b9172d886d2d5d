/*
 * Implements T.compose(P). It evaluates its single parameter, requires a sequence or null, and
 * lets Table.compose rebuild T from it in place, returning T.
 */
package com.valtavan.expression.function.table;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.Sequence;
import com.valtavan.resources.EngineMessage;

/**
 * 以P中的记录重新组成序表，次序为P的次序，不在P中的记录被删除，返回序表本身
 * T.compose(P) P为位置序列或本表的记录组成的序列，如T.compose(T.psort(amount))
 */
public class TblCompose extends TableFunction {
	public Object calculate(Context ctx) {
		if (param == null || !param.isLeaf()) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("compose" + mm.getMessage("function.invalidParam"));
		}

		Object obj = param.getLeafExpression().calculate(ctx);
		// Null passes the type check and is passed on as null.
		if (obj != null && !(obj instanceof Sequence)) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("compose" + mm.getMessage("function.paramTypeError"));
		}

		// A null or empty P leaves the table empty.
		srcTable.compose((Sequence)obj);
		// Returns the same table so further member calls can be chained on it.
		return srcTable;
	}
}
