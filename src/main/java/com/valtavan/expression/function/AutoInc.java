/*
 * Implements a named integer counter stored in the Context and has two forms. With three
 * parameters (name, start, step) it builds an IntAutoInc, registers it in the context under the
 * identifier's name and returns null. With one parameter (name) it looks that counter up and
 * returns its nextValue. The defining call must therefore run on the same Context before any
 * one-parameter call with that name. Any other parameter count is rejected.
 */
package com.valtavan.expression.function;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.IntAutoInc;
import com.valtavan.expression.Expression;
import com.valtavan.expression.Function;
import com.valtavan.expression.Node;
import com.valtavan.resources.EngineMessage;

import java.util.ArrayList;

/**
 * 集算表达式autoinc函数，自增
 *
 */
public class AutoInc extends Function {
    public Object calculate(Context ctx) {
        // Counters live in the context, so there is nothing to read or register without one.
        if (ctx == null) {
            MessageManager mm = EngineMessage.get();
            throw new RQException("autoinc" + mm.getMessage("Expression.missingCtx"));
        }
        
        ArrayList<Expression> list = new ArrayList<Expression>(3);
        if (param != null) {
            param.getAllLeafExpression(list);
        }

        int count = list.size();
        // In the one-parameter form, the parameter is read as an identifier name and is not
        // evaluated.
        if (count == 1) {
        	String name = list.get(0).getIdentifierName();
        	IntAutoInc intInc = ctx.getAutoInc(name);
        	
            // Using a name that was never defined in this context is an error, not a default
            // counter.
            if (intInc == null) {
                MessageManager mm = EngineMessage.get();
                throw new RQException(name + mm.getMessage("engine.autoIncNotExist"));
            }
            
            // The value comes from the IntAutoInc held in ctx, whose state is shared by every call
            // using the same name and context.
            return new Integer(intInc.nextValue());
        } else if (count == 3) {
        	Expression exp1 = list.get(0);
        	Expression exp2 = list.get(1);
        	Expression exp3 = list.get(2);
            // Empty slots such as autoinc(a,,1) leave null entries in the list and are rejected
            // here.
            if (exp1 == null || exp2 == null || exp3 == null) {
                MessageManager mm = EngineMessage.get();
                throw new RQException("autoinc" + mm.getMessage("function.missingParam"));
            }
    		
    		Object start = exp2.calculate(ctx);
    		if (!(start instanceof Number)) {
                MessageManager mm = EngineMessage.get();
                throw new RQException("autoinc" + mm.getMessage("function.paramTypeError"));
    		}
    		
    		Object step = exp3.calculate(ctx);
    		if (!(step instanceof Number)) {
                MessageManager mm = EngineMessage.get();
                throw new RQException("autoinc" + mm.getMessage("function.paramTypeError"));
    		}
    		
    		IntAutoInc intInc;
    		// intValue truncates, so a start of 1.9 becomes 1 and a step of 2.5 becomes 2.
    		intInc = new IntAutoInc(((Number)start).intValue(), ((Number)step).intValue());
    		ctx.setAutoInc(exp1.getIdentifierName(), intInc);
    		// The defining form produces no value of its own.
    		return null;
        } else {
            MessageManager mm = EngineMessage.get();
            throw new RQException("autoinc" + mm.getMessage("function.invalidParam"));
        }
    }

    /**
     * 计算参数，优化节点
     * @param ctx Context
     *
     */
    public Node optimize(Context ctx) {
        if (param != null) {
            param.optimize(ctx);
        }

        return this;
    }
}
