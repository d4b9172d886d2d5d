/*
 * Returns the smallest value among its parameters using Variant.compare. Any empty part or null
 * value makes the whole result null, checked as each part is reached. Evaluation stops at the
 * first null, so later parts are not evaluated.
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
 * 返回多个表达式中计算结果最小的一个
 * min(x1,x2,...)
 * 
 *
 */
public class Min extends Function {
  public Object calculate(Context ctx) {
    ArrayList<Expression> expList = new ArrayList<Expression>(4);
    if (param != null) param.getAllLeafExpression(expList);
    int size = expList.size();
    if (size == 0) {
      MessageManager mm = EngineMessage.get();
      throw new RQException("min" + mm.getMessage("function.missingParam"));
    }
    
    Expression exp = expList.get(0);
    if (exp == null) {
      return null;
    }
    
    // Example: min(4,2,9) keeps 4, switches to 2, then keeps 2. min(4,null,9) returns null without
    // evaluating 9.
    Object result = exp.calculate(ctx);
    if (result == null) {
      return null;
    }
    
    for (int i = 1; i < size; ++i) {
      exp = expList.get(i);
      if (exp == null) {
        return null;
      }
      
      Object obj = exp.calculate(ctx);
      if (obj == null) {
        return null;
      }
        
      // Only a strictly smaller value replaces the result, so ties keep the earlier one.
      if (Variant.compare(result, obj, true) > 0) {
        result = obj;
      }
    }
    
    return result;
  }
}
