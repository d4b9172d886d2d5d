/*
 * Filters srcSeries through one of two Sequence.select overloads and passes the option string on.
 */
package com.valtavan.expression.function.series;

import com.valtavan.dm.Context;
import com.valtavan.expression.Expression;
import com.valtavan.expression.ParamInfo2;
import com.valtavan.expression.SeriesFunction;

/**
 * 返回序列中计算结果为真的所有成员构成的序列
 * s.select(exp)
 */
public class SerSelect extends SeriesFunction {
    /**
     * 求序列的函数值
     * @param ctx Context 计算上下文
     * @return Object
     */
    public Object calculate(Context ctx) {
        if (param == null) {
            // With no parameter a null expression is passed, and select alone decides what to
            // keep.
            return srcSeries.select(null, option, ctx);
        } else if (param.isLeaf()) {
            return srcSeries.select(param.getLeafExpression(), option, ctx);
        } else {
            // For a list, the left sides stay expressions to be evaluated for each member, while
            // getValues2 evaluates the right sides once, here, into one value per expression.
            ParamInfo2 pi2 = ParamInfo2.parse(param, "select", true, true);
            Expression []exps = pi2.getExpressions1();
            Object []values = pi2.getValues2(ctx);
            return srcSeries.select(exps, values, option, ctx);
        }
    }
}
