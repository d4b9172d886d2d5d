/*
 * Builds the sequence of display titles for a table's fields, taking either every normal field or
 * the fields named as bare identifiers in the parameter. Each name is replaced by its description
 * when one is set. A name is checked against both the normal fields and all fields, so an unknown
 * name throws while a non-normal field passes with its own name.
 */
package com.valtavan.expression.function.table;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.DataStruct;
import com.valtavan.dm.Sequence;
import com.valtavan.expression.Expression;
import com.valtavan.expression.Node;
import com.valtavan.resources.EngineMessage;

import java.util.ArrayList;

/**
 * 返回字段的图例（显示的标题）组成的序列：设了描述的字段取描述，否则取字段名
 * T.legend() 所有普通字段
 * T.legend(F1,F2,...) 指定的字段
 */
public class TblLegend extends TableFunction {
	public Object calculate(Context ctx) {
		DataStruct ds = srcTable.dataStruct();
		String []names;
		if (param == null) {
			names = ds.getNormalFieldNames();
		} else {
			ArrayList<Expression> leafList = new ArrayList<Expression>(2);
			// Each leaf is read only for its identifier name and is never calculated.
			param.getAllLeafExpression(leafList);
			names = new String[leafList.size()];
			for (int i = 0; i < names.length; ++i) {
				Expression exp = leafList.get(i);
				if (exp == null) {
					MessageManager mm = EngineMessage.get();
					throw new RQException("legend" + mm.getMessage("function.invalidParam"));
				}
				names[i] = exp.getIdentifierName();
			}
		}

		String []descs = ds.getDesc();
		Sequence result = new Sequence(names.length);
		for (String name : names) {
			// Only normal fields carry descriptions; an alias shows its name.
			int index = ds.getNormalFieldIndex(name);
			if (index == -1 && ds.getFieldIndex(name) == -1) {
				MessageManager mm = EngineMessage.get();
				throw new RQException(name + mm.getMessage("ds.fieldNotExist"));
			}

			// descs is indexed by normal field position, so it is read only when index is not -1;
			// a null array or a null entry falls back to the name.
			String desc = index == -1 || descs == null ? null : descs[index];
			result.add(desc != null ? desc : name);
		}
		return result;
	}

	/**
	 * Returns the node itself, so its identifier parameters are left as written rather than
	 * optimized.
	 */
	public Node optimize(Context ctx) {
		return this;
	}
}
