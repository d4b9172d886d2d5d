/*
 * Counts members of the source sequence that pass a filter. The filtering is done by SerSumif's
 * selectSeries or selectByConditions, with the option string passed through. The result is
 * returned as a boxed Integer.
 */
package com.valtavan.expression.function.series;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.Sequence;
import com.valtavan.expression.Expression;
import com.valtavan.expression.IParam;
import com.valtavan.expression.SeriesFunction;
import com.valtavan.resources.EngineMessage;

public class SerCountif extends SeriesFunction {
	public Object calculate(Context ctx) {
		if (param == null) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("countif" + mm.getMessage("function.missingParam"));
		}
		
		// With ';' exactly two parts are allowed: an optional value expression, then the condition
		// for SerSumif.selectSeries. The values computed from the filtered members are counted.
		if (param.getType() == ';') { // 两个以上的参数
			if (param.getSubSize() != 2) {
				MessageManager mm = EngineMessage.get();
				throw new RQException("countif" + mm.getMessage("function.invalidParam"));
			}
			
			Expression valExp = null;
			IParam val = param.getSub(0);
			// An empty first part leaves valExp null, and it is passed to calc unchanged.
			if (val != null) {
				if (!val.isLeaf()) {
					MessageManager mm = EngineMessage.get();
					throw new RQException("countif" + mm.getMessage("function.invalidParam"));
				}
				
				valExp = val.getLeafExpression();
			}
			
			Sequence seriesAll = SerSumif.selectSeries("countif", srcSeries, param.getSub(1), option, ctx); // 筛选后的组大集
			Sequence result = seriesAll.calc(valExp, ctx); // 求的值
			// Counting runs on the computed values, not on the filtered members, so valExp can
			// affect the result.
			int count = result.count();
			return new Integer(count);
		}
		else { // 单个对象
			// Without ';' the whole parameter is the condition, and the filtered members
			// themselves are counted.
			Sequence seriesAll = SerSumif.selectByConditions("countif", srcSeries, param, option, ctx); // 筛选后的组大集
			int count = seriesAll.count();
			return new Integer(count);
		}
	}
}
