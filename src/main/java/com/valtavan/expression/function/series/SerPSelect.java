package com.valtavan.expression.function.series;

import com.valtavan.dm.Context;
import com.valtavan.expression.Expression;
import com.valtavan.expression.ParamInfo2;
import com.valtavan.expression.SeriesFunction;

/**
 * 返回序列中使条件为真的成员的位置构成的序列
 * s.pselect(exp)
 * s.pselect(x1:v1,x2:v2,...) 各表达式的值分别等于v1、v2……
 * 选项1：只返回第一个位置，找不到时返回null；z：从后往前找
 */
public class SerPSelect extends SeriesFunction {
    public Object calculate(Context ctx) {
        if (param == null) {
            return srcSeries.pselect(null, option, ctx);
        } else if (param.isLeaf()) {
            return srcSeries.pselect(param.getLeafExpression(), option, ctx);
        } else {
            // The values are computed once, before any member is tested, so in GroupUtils'
            // hori_h.pselect(~.a:~.a) the right side reads the outer current record.
            ParamInfo2 pi2 = ParamInfo2.parse(param, "pselect", true, true);
            Expression []exps = pi2.getExpressions1();
            Object []values = pi2.getValues2(ctx);
            return srcSeries.pselect(exps, values, option, ctx);
        }
    }
}
