/*
 * Implements cmp with one or two arguments. Two arguments are compared with Variant.compare. A
 * single argument must be a Sequence and is compared through its cmp0 method. In both cases the
 * result is an Integer whose sign gives the order.
 */
package com.valtavan.expression.function;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.Sequence;
import com.valtavan.expression.Expression;
import com.valtavan.expression.Function;
import com.valtavan.resources.EngineMessage;
import com.valtavan.util.Variant;

import java.util.ArrayList;

/**
 * 集算表达式cmp函数，比较两个对象的大小
 *
 */
public class Compare extends Function{
    /**
     * 只有一个参数时参数需为序列，返回序列的比较结果；有两个参数时比较两个参数值的大小。
     * 
     * @param ctx Context
     * @return 整数r， 为负数时表示前者小于后者，为零时表示两者相等，为正数时表示前者大于后者。
     */
    public Object calculate(Context ctx) {   
        ArrayList<Expression> list = new ArrayList<Expression>(2); 
        if (param != null) param.getAllLeafExpression(list);
        int count = list.size();
        
        // Only one or two arguments are accepted; none, or three and more, are rejected.
        if (count == 0 || count > 2) {
            MessageManager mm = EngineMessage.get();
            throw new RQException("cmp" + mm.getMessage("function.invalidParam"));
        }
        
        Expression valExp = list.get(0);
        // An empty first slot is rejected before anything is evaluated.
        if (valExp == null) {
        	MessageManager mm = EngineMessage.get();
        	throw new RQException("cmp" + mm.getMessage("function.invalidParam"));
        }
        
        Object value = valExp.calculate(ctx);
        if (count == 1) {
        	// The one-argument form requires a Sequence; any other value, null included, is a type
        	// error.
        	if (!(value instanceof Sequence)) {
                MessageManager mm = EngineMessage.get();
                throw new RQException("cmp" + mm.getMessage("function.paramTypeError"));
            }
            
            int result = ((Sequence)value).cmp0();
            return new Integer(result);
        } else {
        	valExp = list.get(1);
        	// In the two-argument form, an empty second slot is rejected rather than compared as
        	// null.
        	if (valExp == null) {
        		MessageManager mm = EngineMessage.get();
                throw new RQException("cmp" + mm.getMessage("function.invalidParam"));
        	}
        	
        	Object value2 = valExp.calculate(ctx);
        	int r = Variant.compare(value, value2, true);
        	return new Integer(r);
        }
    }
}
