/*
 * Evaluates s.posi(pseq). The single parameter must evaluate to a Sequence, and that sequence goes
 * with the option string to srcSeries.posi.
 */
package com.valtavan.expression.function.series;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.Sequence;
import com.valtavan.expression.SeriesFunction;
import com.valtavan.resources.EngineMessage;

/**
 * 按给定顺序查询成员位置
 * s.posi(pseq)
 */
public class SerPosi extends SeriesFunction {
    /**
     * 求序列的函数值
     * @param ctx Context 计算上下文
     * @return Object
     */
    public Object calculate(Context ctx) {
        // Both a missing parameter and a comma list are rejected, so exactly one expression is
        // allowed.
        if (param == null || !param.isLeaf()) {
            MessageManager mm = EngineMessage.get();
            throw new RQException("posi" + mm.getMessage("function.invalidParam"));
        }
        
        Object obj = param.getLeafExpression().calculate(ctx);
        // A single non-sequence value, such as a number, is a type error rather than being treated
        // as a one-member sequence.
        if (!(obj instanceof Sequence)) {
            MessageManager mm = EngineMessage.get();
            throw new RQException("posi" + mm.getMessage("function.paramTypeError"));
        }
    
        return srcSeries.posi((Sequence)obj, option);    	
    }
}
