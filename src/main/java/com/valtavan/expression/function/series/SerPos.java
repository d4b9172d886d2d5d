/*
 * Finds the position of a value in srcSeries through Sequence.pos, passing the option string on.
 * The parameters are flattened into one or two leaf expressions. The first gives the value to look
 * for, and an optional second gives a numeric start position.
 */
package com.valtavan.expression.function.series;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.Expression;
import com.valtavan.expression.SeriesFunction;
import com.valtavan.resources.EngineMessage;

import java.util.ArrayList;

/**
 * 查询成员位置
 * s.pos(exp)
 * 或
 * s.pos(exp,n)
 */
public class SerPos extends SeriesFunction {
    /**
     * 求序列的函数值
     * @param ctx Context 计算上下文
     * @return Object
     */
    public Object calculate(Context ctx) {
        ArrayList expList = new ArrayList(2);
        if (param != null) {
            param.getAllLeafExpression(expList);
        }

        int size = expList.size();
        // Exactly one or two expressions are allowed, so s.pos() and s.pos(a,b,c) are both
        // rejected.
        if (size == 0 || size > 2) {
            MessageManager mm = EngineMessage.get();
            throw new RQException("pos" + mm.getMessage("function.invalidParam"));
        }

        Expression exp1 = (Expression)expList.get(0);
        // A null first entry is rejected before anything is evaluated.
        if (exp1 == null) {
            MessageManager mm = EngineMessage.get();
            throw new RQException("pos" + mm.getMessage("function.invalidParam"));
        }

        if (size == 1) {
            Object obj = exp1.calculate(ctx);
            return srcSeries.pos(obj, option);
        } else {
            Expression exp2 = (Expression)expList.get(1);
            if (exp2 == null) {
                MessageManager mm = EngineMessage.get();
                throw new RQException("pos" + mm.getMessage("function.invalidParam"));
            }
            
            Object obj2 = exp2.calculate(ctx);
            // Any Number is accepted, not only Integer.
            if (!(obj2 instanceof Number)) {
                MessageManager mm = EngineMessage.get();
                throw new RQException("pos" + mm.getMessage("function.paramTypeError"));
            }
            // intValue truncates, so a start of 2.7 becomes 2.
            int start = ((Number)obj2).intValue();
            // In this branch exp1 is evaluated after the start expression, while the one-argument
            // branch evaluates it straight away.
            return srcSeries.pos(exp1.calculate(ctx), start, option);
        }
    }
}
