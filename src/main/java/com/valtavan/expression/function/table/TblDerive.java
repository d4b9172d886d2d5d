/*
 * Implements T.derive. It copies T, adds one new field after the normal fields for each x:F pair,
 * and fills every record by evaluating the expressions in order, so a later expression can read a
 * field set earlier on the same record. T itself is not changed.
 */
package com.valtavan.expression.function.table;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.Table;
import com.valtavan.expression.Expression;
import com.valtavan.expression.ParamInfo2;
import com.valtavan.resources.EngineMessage;

/**
 * 返回在序表的复制上增加了新字段的序表，原序表不变
 * T.derive(x1:F1,x2:F2,...) 新字段Fi的值为x对各记录的计算结果，x可以引用前面的新字段；
 * 省略字段名时取表达式串
 */
public class TblDerive extends TableFunction {
	public Object calculate(Context ctx) {
		ParamInfo2 pi = ParamInfo2.parse(param, "derive", true, false);
		Expression []exps = pi.getExpressions1();
		String []names = pi.getExpressionStrs2();
		int count = exps.length;
		if (count == 0) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("derive" + mm.getMessage("function.missingParam"));
		}

		// The old normal fields keep their order and the new ones follow. With fields id,amount
		// and derive(amount*2:d), the names become id,amount,d.
		String []oldNames = srcTable.dataStruct().getNormalFieldNames();
		String []newNames = new String[oldNames.length + count];
		System.arraycopy(oldNames, 0, newNames, 0, oldNames.length);
		for (int i = 0; i < count; ++i) {
			// Without an explicit name, the new field takes the identifier name of its expression.
			newNames[oldNames.length + i] = names[i] != null ? names[i] : exps[i].getIdentifierName();
		}

		// The copy is a plain table with copies of the records; alter then adds the new fields
		// empty, matching the old ones by name.
		Table table = (Table)srcTable.dup("t");
		table.alter(newNames, null);
		for (int r = 1, len = table.length(); r <= len; ++r) {
			for (int i = 0; i < count; ++i) {
				// Records are filled one at a time and each in parameter order, so on a given
				// record x2 sees the value x1 has just stored.
				table.getRecord(r).set(oldNames.length + i, table.calc(r, exps[i], ctx));
			}
		}
		return table;
	}
}
