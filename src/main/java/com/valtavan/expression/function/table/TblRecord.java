/*
 * Checks for one or two non-null leaves: A and an optional k that defaults to 0. Both are
 * calculated before either type is checked. The table's record method then does the work with the
 * options passed through, and the table is returned.
 */
package com.valtavan.expression.function.table;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.Sequence;
import com.valtavan.expression.Expression;
import com.valtavan.resources.EngineMessage;

import java.util.ArrayList;

/**
 * 把A中的记录插入序表，返回序表本身
 * T.record(A) 追加到最后
 * T.record(A,k) 插入到第k个位置
 * 选项r：插入记录本身（记录移到本表），缺省插入记录的复制
 */
public class TblRecord extends TableFunction {
	public Object calculate(Context ctx) {
		ArrayList<Expression> leafList = new ArrayList<Expression>(2);
		if (param != null) {
			param.getAllLeafExpression(leafList);
		}

		int size = leafList.size();
		if (size == 0 || size > 2 || leafList.contains(null)) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("record" + mm.getMessage("function.invalidParam"));
		}

		Object src = leafList.get(0).calculate(ctx);
		// A fractional k such as 3.5 truncates to 3 through intValue.
		Object pos = size == 2 ? leafList.get(1).calculate(ctx) : new Integer(0);
		if (!(src instanceof Sequence) || !(pos instanceof Number)) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("record" + mm.getMessage("function.paramTypeError"));
		}

		srcTable.record(((Number)pos).intValue(), (Sequence)src, option);
		return srcTable;
	}
}
