/*
 * Returns srcSeries reversed through Sequence.rvs, and rejects any parameter.
 */
package com.valtavan.expression.function.series;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.SeriesFunction;
import com.valtavan.resources.EngineMessage;

/**
 * 倒排
 * s.rvs()
 */
public class SerRvs extends SeriesFunction {
    /**
     * 求序列的函数值
     * @param ctx Context 计算上下文
     * @return Object
     */
    public Object calculate(Context ctx) {
        if (param != null) {
            MessageManager mm = EngineMessage.get();
            throw new RQException("rvs" + mm.getMessage("function.invalidParam"));
        }
        return srcSeries.rvs();
    }
}
