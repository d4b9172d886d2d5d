/*
 * Returns the largest value among its parameters, comparing with Variant.compare. The first part
 * seeds the result, which is null if that part is empty. Each later non-empty part replaces the
 * result when the current result compares lower. How null values order is left to Variant.compare.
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
 * 返回多个表达式中计算结果最大的一个
 * max(x1,x2,...)
 * 
 *
 */
public class Max extends Function {
  public Object calculate(Context ctx) {
    ArrayList<Expression> expList = new ArrayList<Expression>(4);
    if (param != null) param.getAllLeafExpression(expList);
    int size = expList.size();
    if (size == 0) {
      MessageManager mm = EngineMessage.get();
      throw new RQException("max" + mm.getMessage("function.missingParam"));
    }
    
    Expression exp = expList.get(0);
    Object result = exp == null ? null : exp.calculate(ctx);
    
    // Example: max(3,7,5) starts at 3, takes 7, then keeps 7 against 5.
    for (int i = 1; i < size; ++i) {
      exp = expList.get(i);
      if (exp != null) {
        Object obj = exp.calculate(ctx);
        // Ties keep the earlier value, since only a strictly greater value replaces it.
        if (Variant.compare(result, obj, true) < 0) {
          result = obj;
        }
      }
    }
    
    return result;
  }
}
