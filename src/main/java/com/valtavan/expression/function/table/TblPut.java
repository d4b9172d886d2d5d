/*
 * Reads two or three leaves (key, value and an optional field name) and passes them with the
 * options to the table's put, then returns the table.
 */
package com.valtavan.expression.function.table;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.DataStruct;
import com.valtavan.expression.Expression;
import com.valtavan.resources.EngineMessage;

import java.util.ArrayList;

/**
 * 按主键设置记录的字段值，没有该主键的记录时追加一条，是T.lookup(k)的反过程，返回序表本身
 * T.put(k,v) 设置值字段，即第二个字段
 * T.put(k,v,F) 设置字段F
 */
public class TblPut extends TableFunction {
	public Object calculate(Context ctx) {
		ArrayList<Expression> leafList = new ArrayList<Expression>(3);
		if (param != null) {
			param.getAllLeafExpression(leafList);
		}

		int size = leafList.size();
		// The key and value leaves must be present; the third leaf may be null, which falls back
		// to the value field.
		if (size < 2 || size > 3 || leafList.get(0) == null || leafList.get(1) == null) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("put" + mm.getMessage("function.invalidParam"));
		}

		// The field is a name and is not calculated; an empty one means the value field.
		String field;
		if (size == 3 && leafList.get(2) != null) {
			field = leafList.get(2).getIdentifierName();
		} else {
			field = srcTable.dataStruct().getFieldName(DataStruct.DefaultValIndex);
		}

		// The key is calculated before the value, so side effects in the key expression happen
		// first.
		Object key = leafList.get(0).calculate(ctx);
		Object value = leafList.get(1).calculate(ctx);
		srcTable.put(key, value, field, option);
		return srcTable;
	}
}
