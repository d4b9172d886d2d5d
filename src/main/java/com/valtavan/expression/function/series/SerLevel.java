/*
 * Sets or clears level information on the source sequence and returns that same sequence, so calls
 * can chain. With no argument both level settings are cleared. Otherwise every leaf argument must
 * be present. The names are passed when each one is a field of the sequence's data structure; if
 * not, the expressions are passed with the context.
 */
package com.valtavan.expression.function.series;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.DataStruct;
import com.valtavan.expression.Expression;
import com.valtavan.expression.SeriesFunction;
import com.valtavan.resources.EngineMessage;

import java.util.ArrayList;

/**
 * 设置序列的层次：从上往下按各层的值把相邻的同值成员分成层次节点，返回序列本身
 * A.level(L1,L2,...) L为字段名或表达式，如XMLUtil读入表时的create(...).level(area,city)
 * A.level() 清除层次
 * 选项1：同一个父节点下同值的成员不相邻时出错
 */
public class SerLevel extends SeriesFunction {
	public Object calculate(Context ctx) {
		if (param == null) {
			srcSeries.setLevelInfo((String[])null, null);
			return srcSeries;
		}

		ArrayList<Expression> leafList = new ArrayList<Expression>(3);
		param.getAllLeafExpression(leafList);
		int count = leafList.size();
		Expression []exps = leafList.toArray(new Expression[count]);
		String []names = new String[count];
		DataStruct ds = srcSeries.dataStruct();
		boolean isFields = ds != null;
		for (int i = 0; i < count; ++i) {
			if (exps[i] == null) {
				MessageManager mm = EngineMessage.get();
				throw new RQException("level" + mm.getMessage("function.invalidParam"));
			}
			names[i] = exps[i].getIdentifierName();
			// isFields starts false when the sequence has no data structure. A single argument
			// that is not a field name switches the whole call to the expression form.
			isFields = isFields && ds.getFieldIndex(names[i]) != -1;
		}

		// Field names are kept as the level names, which writeTableHeader writes back out.
		if (isFields) {
			srcSeries.setLevelInfo(names, option);
		} else {
			srcSeries.setLevelInfo(exps, option, ctx);
		}
		return srcSeries;
	}
}
