/*
 * Implements T.alter. It reads each parameter as a name or as a source:target pair and builds
 * parallel arrays of new field names and the source fields they take values from. It hands both
 * arrays to Table.alter and returns the same table. The arguments are only read as text and are
 * never evaluated.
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
 * 重新组织序表的字段，返回序表本身
 * T.alter(F1,S2:F2,:F3)  F1保留原字段，F2取原字段S2的值，F3为新的空字段，没有列出的字段被去掉
 */
public class TblAlter extends TableFunction {
	public Object calculate(Context ctx) {
		// The parameters are parsed as pairs. Only the texts of the parts, and whether a second
		// part exists, are used.
		ParamInfo2 pi = ParamInfo2.parse(param, "alter", false, false);
		Expression []exps2 = pi.getExpressions2();
		String []strs1 = pi.getExpressionStrs1();
		String []strs2 = pi.getExpressionStrs2();
		int count = exps2.length;
		if (count == 0) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("alter" + mm.getMessage("function.missingParam"));
		}

		String []newNames = new String[count];
		String []srcNames = new String[count];
		for (int i = 0; i < count; ++i) {
			// A bare name keeps its field; in the S:F form S may be left empty.
			if (exps2[i] == null) {
				newNames[i] = srcNames[i] = strs1[i];
			} else {
				// For alter(id,code:no) the arrays become new names {id,no} and sources {id,code}.
				newNames[i] = strs2[i];
				srcNames[i] = strs1[i];
			}

			// Every position must end up with a target name; otherwise the call fails before the
			// table is touched.
			if (newNames[i] == null) {
				MessageManager mm = EngineMessage.get();
				throw new RQException("alter" + mm.getMessage("function.invalidParam"));
			}
		}

		// The table is changed in place and returned, so calls can be chained.
		srcTable.alter(newNames, srcNames);
		return srcTable;
	}

	/**
	 * The parameters are names, never calculated, so nothing is folded.
	 */
	public Node optimize(Context ctx) {
		return this;
	}
}
