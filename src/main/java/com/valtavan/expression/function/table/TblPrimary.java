/*
 * Sets or clears the table's primary key from bare identifiers. No parameter clears it through
 * setPrimary(null); otherwise each leaf's identifier name becomes one key field, in the order
 * written. Key expressions are never calculated, and the table is returned for chaining.
 */
package com.valtavan.expression.function.table;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.Expression;
import com.valtavan.expression.Node;
import com.valtavan.resources.EngineMessage;

import java.util.ArrayList;

/**
 * 设置序表的主键，返回序表本身
 * T.primary(K1,K2,...) 如XMLUtil读入表时的create(...).primary(id)
 * T.primary() 清除主键
 * 选项b：记录已按主键升序排列，按主键查找时可用二分法
 */
public class TblPrimary extends TableFunction {
	public Object calculate(Context ctx) {
		if (param == null) {
			srcTable.dataStruct().setPrimary(null);
			return srcTable;
		}

		ArrayList<Expression> leafList = new ArrayList<Expression>(2);
		param.getAllLeafExpression(leafList);
		// For primary(id,date) keys becomes [id, date]; a null leaf throws before setPrimary runs,
		// so a bad call leaves the old key in place.
		String []keys = new String[leafList.size()];
		for (int i = 0; i < keys.length; ++i) {
			Expression exp = leafList.get(i);
			if (exp == null) {
				MessageManager mm = EngineMessage.get();
				throw new RQException("primary" + mm.getMessage("function.invalidParam"));
			}
			keys[i] = exp.getIdentifierName();
		}

		// With b the order is only declared; isPrimarySorted checks it when the table is written.
		srcTable.dataStruct().setPrimary(keys);
		return srcTable;
	}

	public Node optimize(Context ctx) {
		return this;
	}
}
