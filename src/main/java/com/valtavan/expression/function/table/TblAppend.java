/*
 * Implements T.append. It evaluates each parameter, requires every non-null value to be a table,
 * and passes the array together with the call's option to Table.append, returning T itself.
 */
package com.valtavan.expression.function.table;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.Table;
import com.valtavan.expression.Expression;
import com.valtavan.resources.EngineMessage;

import java.util.ArrayList;

/**
 * 把其它序表的记录复制到序表的最后，各表的普通字段数须相同，返回序表本身
 * T.append(T1,T2,...)
 * 选项p：先删除T中与追加的记录主键相同的记录
 */
public class TblAppend extends TableFunction {
	public Object calculate(Context ctx) {
		ArrayList<Expression> leafList = new ArrayList<Expression>(2);
		if (param != null) {
			param.getAllLeafExpression(leafList);
		}

		// At least one slot is needed.
		if (leafList.size() == 0) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("append" + mm.getMessage("function.missingParam"));
		}

		// An empty slot or a null value adds nothing.
		Table []tables = new Table[leafList.size()];
		for (int i = 0; i < tables.length; ++i) {
			Expression exp = leafList.get(i);
			Object obj = exp == null ? null : exp.calculate(ctx);
			if (obj != null && !(obj instanceof Table)) {
				MessageManager mm = EngineMessage.get();
				throw new RQException("append" + mm.getMessage("function.paramTypeError"));
			}
			// Null entries keep their positions in the array. Every type check runs before the
			// table is changed, so a bad value anywhere leaves T untouched.
			tables[i] = (Table)obj;
		}

		// The option string is passed through unchanged, so Table.append is what interprets p.
		srcTable.append(tables, option);
		return srcTable;
	}
}
