/*
 * Computes the rank of one given value against srcSeries through Sequence.ranki and boxes the
 * result as an Integer. The first expression gives that value. An optional second expression is
 * evaluated for each member with calc, and the rank is then taken among those computed values
 * instead of the members.
 */
package com.valtavan.expression.function.series;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.Sequence;
import com.valtavan.expression.Expression;
import com.valtavan.expression.SeriesFunction;
import com.valtavan.resources.EngineMessage;

import java.util.ArrayList;

/**
 * 计算给定值在序列中的排名
 * s.ranki(exp)
 * 或
 * s.ranki(exp,x)
 */
public class SerRanki extends SeriesFunction {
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
        // Exactly one or two expressions are allowed, so ranki() and ranki(a,b,c) are rejected.
        if (size == 0 || size > 2) {
            MessageManager mm = EngineMessage.get();
            throw new RQException("ranki" + mm.getMessage("function.invalidParam"));
        }
        
        Expression exp1 = (Expression)expList.get(0);
        if (exp1 == null) {
            MessageManager mm = EngineMessage.get();
            throw new RQException("ranki" + mm.getMessage("function.invalidParam"));
        }

        // The value is evaluated once, up front, so in the two-argument form it is not recomputed
        // for each member.
        Object obj = exp1.calculate(ctx);
        if (size == 1) {
            return new Integer(srcSeries.ranki(obj, option));
        } else {
            Expression exp2 = (Expression)expList.get(1);
            // calc gives the sequence of exp2 values, and obj is ranked against that sequence
            // rather than against srcSeries.
            Sequence series = srcSeries.calc(exp2, ctx);
            return new Integer(series.ranki(obj, option));
        }
    }
}
