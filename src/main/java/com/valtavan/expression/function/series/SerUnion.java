/*
 * Unions the source series' members, or the values one expression yields for each member. The
 * function option is passed through to Sequence.union, and a multi-part parameter is invalid.
 */
package com.valtavan.expression.function.series;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.Expression;
import com.valtavan.expression.SeriesFunction;
import com.valtavan.resources.EngineMessage;

/**
 * union(x)
 * 序列的并集(去重)
 *
 */
public class SerUnion extends SeriesFunction{

	/**
	 * 对序列取并集(去重)
	 * @param ctx 计算上下文
	 * @return 并集结果
	 */
	public Object calculate(Context ctx) {
		if (param == null) {
			return srcSeries.union(option);
		} else if (param.isLeaf()) {
			// The expression is evaluated per member before the union, so union(x) merges the x
			// values rather than the members themselves.
			Expression exp = param.getLeafExpression();
			return srcSeries.calc(exp, ctx).union(option);
		} else {
			MessageManager mm = EngineMessage.get();
			throw new RQException("union" + mm.getMessage("function.invalidParam"));
		}
	}
}
