/*
 * Counts how many arguments evaluate to a non-null value. Every present argument is evaluated
 * exactly once, in order.
 */
package com.valtavan.expression.function;

import com.valtavan.dm.Context;
import com.valtavan.expression.Expression;
import com.valtavan.expression.Function;

import java.util.ArrayList;

/**
 * 集算表达式count函数。
 * count 函数计算参数中非null值的数量
 *
 */
public class Count extends Function {
    public Object calculate(Context ctx) {
        // A call with no parameter counts as zero.
        if (param == null) {
            return new Integer(0);
        }

        ArrayList<Expression> list = new ArrayList<Expression>(4);
        param.getAllLeafExpression(list);
        
        int result = 0;
        int size = list.size();
        for (int i = 0; i < size; ++i) {
            Expression exp = list.get(i);
            // Empty slots and null results are both skipped. For example, count(1,,null,2) gives
            // 2.
            if (exp != null && exp.calculate(ctx) != null) {
                ++result;
            }
        }
        
        return new Integer(result);
    }
}
