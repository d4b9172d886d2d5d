/*
 * Returns the sum of squares of the source series members, or of the values one expression yields
 * per member. A multi-part parameter raises an invalid-parameter error.
 */
package com.valtavan.expression.function.series;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.Expression;
import com.valtavan.expression.SeriesFunction;
import com.valtavan.resources.EngineMessage;

/**
 * sum2(x)
 * 返回各成员的平方之和
 *
 */
public class SerSum2 extends SeriesFunction{

	/**
	 * 对序列成员的平方进行求和
	 * @param ctx 计算上下文
	 * @return 求和结果
	 */
	public Object calculate(Context ctx) {
		if (param == null) {
			return srcSeries.sum2();
		} else if (param.isLeaf()) {
			// The expression is evaluated for every member before sum2 squares and adds the
			// results; values 1, 2 and 3 give 1+4+9 = 14.
			Expression exp = param.getLeafExpression();
			return srcSeries.calc(exp, ctx).sum2();
		} else {
			MessageManager mm = EngineMessage.get();
			throw new RQException("sum2" + mm.getMessage("function.invalidParam"));
		}
	}
}
