/*
 * Prints the value of its single parameter to standard output and always returns null, so it can
 * be placed in an expression for tracing without producing a value.
 */
package com.valtavan.expression.function;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.Function;
import com.valtavan.expression.Node;
import com.valtavan.resources.EngineMessage;

public class Debug extends Function {
  public Object calculate(Context ctx) {
    // A missing parameter, or one with several parts (not a leaf), ends in the invalid-parameter
    // error.
    if (param != null && param.isLeaf()) {
      Object obj = param.getLeafExpression().calculate(ctx);
      System.out.println(obj);
      return null;
    } else {
      MessageManager mm = EngineMessage.get();
      throw new RQException("debug" + mm.getMessage("function.invalidParam"));
    }
  }
  
  public Node optimize(Context ctx) {
    if (param != null) param.optimize(ctx);
    return this;
  }
}
