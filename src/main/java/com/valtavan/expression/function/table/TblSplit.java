/*
 * Groups the table's records by the given expressions using the table's group method. It then
 * builds one new table per group from create(null), filling it with new records made from copies
 * of each record's field values. Only option o is forwarded to group.
 */
package com.valtavan.expression.function.table;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.Record;
import com.valtavan.dm.Sequence;
import com.valtavan.dm.Table;
import com.valtavan.expression.Expression;
import com.valtavan.resources.EngineMessage;

import java.util.ArrayList;

/**
 * 按表达式的值把序表拆成多个同结构的序表，返回各序表组成的序列，次序为各值首次出现的次序，
 * 新序表中是记录的复制
 * T.split(x1,x2,...)
 * 选项o：只把相邻的同值记录分到一个序表
 */
public class TblSplit extends TableFunction {
	public Object calculate(Context ctx) {
		ArrayList<Expression> leafList = new ArrayList<Expression>(2);
		if (param != null) {
			param.getAllLeafExpression(leafList);
		}

		if (leafList.size() == 0 || leafList.contains(null)) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("split" + mm.getMessage("function.invalidParam"));
		}

		Expression []exps = leafList.toArray(new Expression[leafList.size()]);
		// Any option letters other than o are dropped here.
		String groupOpt = option != null && option.indexOf('o') != -1 ? "o" : null;
		Sequence groups = srcTable.group(exps, groupOpt, ctx);
		int count = groups.length();
		Sequence result = new Sequence(count);
		// Groups and the records inside them are numbered from 1.
		for (int g = 1; g <= count; ++g) {
			Sequence group = (Sequence)groups.get(g);
			Table table = srcTable.create(null);
			for (int i = 1, len = group.length(); i <= len; ++i) {
				// The value array is cloned before newLast, so the new record does not hold the
				// source record's own array.
				table.newLast(((Record)group.get(i)).getAllFieldValues().clone());
			}
			result.add(table);
		}
		return result;
	}
}
