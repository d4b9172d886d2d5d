/*
 * Sorts a series through one of three Sequence.psort overloads, chosen by the shape of the
 * parameter: no parameter, a single expression, or a list of expression:order pairs. The static
 * psort takes the series, parameter and option explicitly, and calculate passes it the inherited
 * srcSeries, param and option. In the pair form every order expression is evaluated once, before
 * sorting, into an int array that lines up index by index with the key expressions.
 */
package com.valtavan.expression.function.series;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.Sequence;
import com.valtavan.expression.Expression;
import com.valtavan.expression.IParam;
import com.valtavan.expression.ParamInfo2;
import com.valtavan.expression.SeriesFunction;
import com.valtavan.resources.EngineMessage;

/**
 * 并行排序
 * s.psort(exp:[asc])
 * 或
 * s.psort(exp1:[asc1],exp2:[asc2],…)
 */
public class SerPSort extends SeriesFunction {
    /**
     * 求序列的函数值
     * @param ctx Context 计算上下文
     * @return Object
     */
    public Object calculate(Context ctx) {
        return psort(srcSeries, param, option, ctx);
    }
    
    public static Sequence psort(Sequence series, IParam param, String option, Context ctx) {
        if (param == null) {
            return series.psort(option);
        } else if (param.isLeaf()) {
            Expression exp = param.getLeafExpression();
            return series.psort(exp, option, ctx);
        } else {
            // exps holds the left side of each pair and orders the right side at the same index,
            // so both arrays share the length len.
            ParamInfo2 pi2 = ParamInfo2.parse(param, "psort", false, false);
            Expression []exps = pi2.getExpressions1();
            Expression []orders = pi2.getExpressions2();
            int len = exps.length;
            int []orderNames = new int[len];
            for (int i = 0; i < len; ++i) {
                if (orders[i] != null) {
                    Object obj = orders[i].calculate(ctx);
                    // Only an Integer is accepted here, so an order that evaluates to a Long or
                    // Double, such as 1.0, fails with a type error instead of being narrowed.
                    if (obj instanceof Integer) {
                        orderNames[i] = ((Integer)obj).intValue();
                    } else {
                        MessageManager mm = EngineMessage.get();
                        throw new RQException("psort" + mm.getMessage("function.paramTypeError"));
                    }
                } else{
                    // An order left out defaults to 1, so s.psort(a, b:-1) gives orderNames {1,
                    // -1}.
                    orderNames[i] = 1;
                }
            }
        	
            // The key expressions go in unevaluated with ctx, so psort evaluates them itself.
            return series.psort(exps, orderNames, option, ctx);
        }
    }
}
