/*
 * Implements T.desc. It collects parallel arrays of field names and descriptions, passes them to
 * Table.setDesc and returns T. A single string parameter is split into comma-separated
 * name:description items. Otherwise each parameter is an F:d pair whose second part is evaluated.
 */
package com.valtavan.expression.function.table;

import com.valtavan.common.ArgumentTokenizer;
import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.ParamInfo2;
import com.valtavan.resources.EngineMessage;
import com.valtavan.util.Variant;

import java.util.ArrayList;

/**
 * 设置字段的描述，返回序表本身
 * T.desc(F1:d1,F2:d2,...) d为描述的值
 * T.desc(s) s为"F1:d1,F2:d2"形式的串，XMLUtil读入表时用它：create(...).desc("id:编号,name:名称")
 */
public class TblDesc extends TableFunction {
	public Object calculate(Context ctx) {
		if (param == null) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("desc" + mm.getMessage("function.missingParam"));
		}

		String []names;
		String []descs;
		// A single leaf is taken as the packed string form, and anything else is taken as a list
		// of pairs.
		if (param.isLeaf()) {
			Object obj = param.getLeafExpression().calculate(ctx);
			if (!(obj instanceof String)) {
				MessageManager mm = EngineMessage.get();
				throw new RQException("desc" + mm.getMessage("function.paramTypeError"));
			}

			// Each item splits at its first colon, so a description may hold colons itself.
			ArrayList<String> nameList = new ArrayList<String>();
			ArrayList<String> descList = new ArrayList<String>();
			ArgumentTokenizer at = new ArgumentTokenizer((String)obj, ',');
			while (at.hasMoreTokens()) {
				String item = at.nextToken();
				int colon = item.indexOf(':');
				// colon < 1 rejects an item with no colon, and also one with nothing before the
				// colon, such as ":x".
				if (colon < 1) {
					MessageManager mm = EngineMessage.get();
					throw new RQException("desc" + mm.getMessage("function.invalidParam"));
				}
				// The name is trimmed, but the description is kept exactly as the tokenizer
				// returns it, so "id: code" gives name id and description " code".
				nameList.add(item.substring(0, colon).trim());
				descList.add(item.substring(colon + 1));
			}
			names = nameList.toArray(new String[nameList.size()]);
			descs = descList.toArray(new String[descList.size()]);
		} else {
			ParamInfo2 pi = ParamInfo2.parse(param, "desc", true, false);
			names = pi.getExpressionStrs1();
			// Only the second parts are evaluated. Each non-null value becomes its display string
			// and a null stays null, so F:null passes a null description.
			Object []values = pi.getValues2(ctx);
			descs = new String[values.length];
			for (int i = 0; i < values.length; ++i) {
				descs[i] = values[i] == null ? null : Variant.toString(values[i]);
			}
		}

		// In both branches the two arrays are built item by item together, so their lengths always
		// match.
		srcTable.setDesc(names, descs);
		return srcTable;
	}
}
