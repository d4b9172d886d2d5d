/*
 * Reads paste(A) or paste(A,k|key) as at most two leaf expressions and evaluates A, which must be
 * a sequence. The type of the second value then chooses one of two paste overloads on the table. A
 * number selects positional pasting, with the options passed on; a string is passed as key text,
 * and the options are not passed. The table is changed and returned.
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
 * 用A的成员（记录或值序列）依次覆盖序表的记录的字段值，超出时追加记录，返回序表本身
 * T.paste(A) 从第一条记录起
 * T.paste(A,k) 从第k条记录起，k为0时追加到最后
 * T.paste(A,key) key为主键表达式串，覆盖主键相同的记录，找不到时追加
 * 选项n：记录按字段名粘贴，缺省按字段次序
 */
public class TblPaste extends TableFunction {
	public Object calculate(Context ctx) {
		ArrayList<Expression> leafList = new ArrayList<Expression>(2);
		if (param != null) {
			param.getAllLeafExpression(leafList);
		}

		int size = leafList.size();
		// Zero leaves, more than two leaves, or any null leaf is rejected before anything is
		// calculated.
		if (size == 0 || size > 2 || leafList.contains(null)) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("paste" + mm.getMessage("function.invalidParam"));
		}

		Object src = leafList.get(0).calculate(ctx);
		if (!(src instanceof Sequence)) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("paste" + mm.getMessage("function.paramTypeError"));
		}

		// Without a second argument the position defaults to 1, the first record.
		Object pos = size == 2 ? leafList.get(1).calculate(ctx) : new Integer(1);
		// A position of 2.9 truncates to 2 through intValue.
		if (pos instanceof Number) {
			srcTable.paste(((Number)pos).intValue(), (Sequence)src, option);
		} else if (pos instanceof String) {
			srcTable.paste((String)pos, (Sequence)src);
		} else {
			MessageManager mm = EngineMessage.get();
			throw new RQException("paste" + mm.getMessage("function.paramTypeError"));
		}
		return srcTable;
	}
}
