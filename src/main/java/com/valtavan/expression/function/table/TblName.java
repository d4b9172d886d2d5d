/*
 * Reads or sets the table's name field. With no parameter it returns the current name; with one
 * bare identifier it stores that name and returns the table.
 */
package com.valtavan.expression.function.table;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.Node;
import com.valtavan.resources.EngineMessage;

/**
 * 名字段：记录作为值显示时显示名字段的值
 * T.name(F) 设置名字段，返回序表本身，如XMLUtil读入表时的create(...).name(F)
 * T.name() 返回名字段名，没有设置时为null
 */
public class TblName extends TableFunction {
	public Object calculate(Context ctx) {
		if (param == null) {
			return srcTable.getNameField();
		} else if (!param.isLeaf()) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("name" + mm.getMessage("function.invalidParam"));
		}

		// The identifier's name is stored as written; its expression is never calculated.
		srcTable.setNameField(param.getLeafExpression().getIdentifierName());
		return srcTable;
	}

	public Node optimize(Context ctx) {
		return this;
	}
}
