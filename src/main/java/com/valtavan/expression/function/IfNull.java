/*
 * Evaluates its parameters left to right and returns the first non-null result, stopping there so
 * later parameters are not evaluated. Empty parts count as null. Null is returned when every part
 * is null, while ifn() with no parts raises a missing-parameter error.
 */
package com.valtavan.expression.function;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.Expression;
import com.valtavan.expression.Function;
import com.valtavan.resources.EngineMessage;

import java.util.ArrayList;

/**
 * 计算表达式列表，返回第一个非空的结果
 * ifn(x1,x2,...)
 * 
 *
 */
public class IfNull extends Function {
  public Object calculate(Context ctx) {
    ArrayList<Expression> expList = new ArrayList<Expression>(4);
    if (param != null) param.getAllLeafExpression(expList);
    int size = expList.size();
    if (size == 0) {
      MessageManager mm = EngineMessage.get();
      throw new RQException("ifn" + mm.getMessage("function.missingParam"));
    }
    
    for (int i = 0; i < size; i++) {
      Expression exp = expList.get(i);
      // Empty parts are skipped without any evaluation.
      Object obj = exp == null ? null : exp.calculate(ctx);
      if (obj != null) {
        return obj;
      }
    }
    
    return null;
  }
}
