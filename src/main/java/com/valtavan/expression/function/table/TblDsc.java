/*
 * Implements T.dsc. It takes x:A pairs, turns each expression back into trimmed source text, and
 * passes the alias names and the texts to Table.dsc, returning T. The expressions are never
 * evaluated here.
 */
package com.valtavan.expression.function.table;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.Expression;
import com.valtavan.expression.Node;
import com.valtavan.expression.ParamInfo2;
import com.valtavan.resources.EngineMessage;

/**
 * 增加或修改序表的别名字段，别名字段的值由表达式对记录计算得到，返回序表本身
 * T.dsc(x1:A1,x2:A2,...) 如XMLUtil读入表时的create(...).dsc(price*qty:amount)
 */
public class TblDsc extends TableFunction {
	public Object calculate(Context ctx) {
		ParamInfo2 pi = ParamInfo2.parse(param, "dsc", true, true);
		Expression []exps = pi.getExpressions1();
		int count = exps.length;
		if (count == 0) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("dsc" + mm.getMessage("function.missingParam"));
		}

		// The expressions are kept as their source text and calculated when the alias is read.
		String []expStrs = new String[count];
		for (int i = 0; i < count; ++i) {
			// toString gives the parsed expression's text, and trim drops the spaces around the
			// argument.
			expStrs[i] = exps[i].toString().trim();
		}
		srcTable.dsc(pi.getExpressionStrs2(), expStrs);
		return srcTable;
	}

	/**
	 * Returns itself without folding, so the expressions stay as parsed until their text is taken.
	 */
	public Node optimize(Context ctx) {
		return this;
	}
}
