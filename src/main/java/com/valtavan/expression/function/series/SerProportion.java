/*
 * Returns the share of each member through Sequence.proportion. With no parameter it works on
 * srcSeries itself, and with one expression on the sequence that calc computes from each member. A
 * comma list is rejected.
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
 * 求序列各成员占比
 * s.proportion()
 */
public class SerProportion extends SeriesFunction {
    /**
     * 求序列的函数值
     * @param ctx Context 计算上下文
     * @return Object
     */
    public Object calculate(Context ctx) {	
		if (param == null) {
			return srcSeries.proportion();
		} else if (param.isLeaf()) {
			Expression exp = param.getLeafExpression();
            // proportion runs on the values that calc returns rather than on the members of
            // srcSeries.
            Sequence series = srcSeries.calc(exp, ctx);
            return series.proportion();
		} else {
            MessageManager mm = EngineMessage.get();
            throw new RQException("proportion" + mm.getMessage("function.invalidParam"));
		}
    }
}
