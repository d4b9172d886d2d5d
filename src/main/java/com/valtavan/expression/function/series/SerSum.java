/*
 * Sums the source series: either its members directly or, given one expression, the values that
 * expression yields for each member. A parameter with more than one part is rejected as invalid.
 */
package com.valtavan.expression.function.series;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.Expression;
import com.valtavan.expression.SeriesFunction;
import com.valtavan.resources.EngineMessage;

/**
 * sum(x)
 * 返回序列中各成员之和
 *
 */
public class SerSum extends SeriesFunction{

	/**
	 * 对序列成员进行求和
	 * @param ctx 计算上下文
	 * @return 求和结果
	 */
	public Object calculate(Context ctx) {
		if (param == null) {
			return srcSeries.sum();
		} else if (param.isLeaf()) {
			// calc builds a sequence of per-member results first, so sum(x) adds the x values
			// rather than the members themselves.
			Expression exp = param.getLeafExpression();
			return srcSeries.calc(exp, ctx).sum();
		} else {
			MessageManager mm = EngineMessage.get();
			throw new RQException("sum" + mm.getMessage("function.invalidParam"));
		}
	}
}
