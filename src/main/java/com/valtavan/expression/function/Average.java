/*
 * Averages its arguments, skipping any that evaluate to null. Each remaining value must be a
 * Number. Values are summed with Variant.add, and the sum is divided by how many were counted with
 * Variant.divide.
 */
package com.valtavan.expression.function;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.Expression;
import com.valtavan.expression.Function;
import com.valtavan.resources.EngineMessage;
import com.valtavan.util.Variant;

import java.util.ArrayList;

/**
 * 集算表达式avg函数。
 * avg 函数计算所有非null参数值的平均值
 *
 */
public class Average extends Function {
    public Object calculate(Context ctx) {
        ArrayList<Expression> list = new ArrayList<Expression>(4);
        if (param != null) {
            param.getAllLeafExpression(list);
        }

        int count = list.size();
        // A call with no arguments is an error, while a call whose arguments are all null returns
        // null.
        if (count == 0) {
            MessageManager mm = EngineMessage.get();
            throw new RQException("avg" + mm.getMessage("function.missingParam"));
        }
        
        Object result = null;
        int number = 0;
        Expression exp = list.get(0);
        // The first argument seeds the accumulator and is counted only when it is non-null.
        if (exp != null && (result = exp.calculate(ctx)) != null) {
            if (!(result instanceof Number)) {
                MessageManager mm = EngineMessage.get();
                throw new RQException("avg" + mm.getMessage("function.paramTypeError"));
            }
            number++;
        }

        for (int i = 1; i < count; ++i) {
            exp = list.get(i);
            if (exp == null) {
                continue;
            }
            
            Object val = exp.calculate(ctx);
            // Null values are neither added nor counted. For example, avg(2,null,4) sums 6 over 2
            // values and gives 3.
            if (val == null) {
            	continue;
            }
            
            if (!(val instanceof Number)) {
                MessageManager mm = EngineMessage.get();
                throw new RQException("avg" + mm.getMessage("function.paramTypeError"));
            }

            number++;
            result = Variant.add(result, val);
        }

        // When every argument is null, the method returns null instead of dividing by zero.
        if (number == 0) {
        	return null;
        } else {
        	return Variant.divide(result, new Integer(number));
        }
    }
}
