/*
 * Ranks through Sequence.rank with the option string, either on srcSeries itself or, with one
 * expression, on the sequence that calc computes from each member. A comma list of parameters is
 * rejected.
 */
package com.valtavan.expression.function.series;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.Sequence;
import com.valtavan.expression.Expression;
import com.valtavan.expression.SeriesFunction;
import com.valtavan.resources.EngineMessage;

/**
 * 求序列每个成员在序列中的位置
 * s.rank(exp, option)
 */
public class SerRank extends SeriesFunction {
    /**
     * 求序列的函数值
     * @param ctx Context 计算上下文
     * @return Object
     */
    public Object calculate(Context ctx) {
		if (param == null) {
			return srcSeries.rank(option);
		} else if (param.isLeaf()) {
			Expression exp = param.getLeafExpression();
            // The ranks are taken among the computed values, not among the original members.
            Sequence series = srcSeries.calc(exp, ctx);
            return series.rank(option);
		} else {
			MessageManager mm = EngineMessage.get();
			throw new RQException("rank" + mm.getMessage("function.invalidParam"));
		}
    }
}
