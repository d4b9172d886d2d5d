/*
 * Member function that evaluates one numeric argument and passes it to the sib method of the Row
 * or Col it is called on, returning whatever that method returns.
 */
package com.valtavan.expression.function.cellset;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.Col;
import com.valtavan.expression.Row;
import com.valtavan.expression.UnknownMemFunction;
import com.valtavan.resources.EngineMessage;

/**
 * 对行或列取sib(n)
 * sib(n)
 */
public class CsSib extends UnknownMemFunction {
  public Object calculate(Context ctx) {
    // Exactly one argument is required, so a missing argument or a non-leaf parameter such as a
    // comma list is rejected before anything is evaluated.
    if (param == null || !param.isLeaf()) {
      MessageManager mm = EngineMessage.get();
      throw new RQException("sib" + mm.getMessage("function.invalidParam"));
    }

    Object o = param.getLeafExpression().calculate(ctx);
    if (!(o instanceof Number)) {
      MessageManager mm = EngineMessage.get();
      throw new RQException("sib" + mm.getMessage("function.paramTypeError"));
    }

    // The number is truncated toward zero by intValue, so 1.9 becomes 1.
    int n = ((Number)o).intValue();
    if (srcObj instanceof Row) {
      return ((Row)srcObj).sib(n);
    }
    else if (srcObj instanceof Col) {
      return ((Col)srcObj).sib(n);
    }
    else {
      MessageManager mm = EngineMessage.get();
      throw new RQException("\".\"" + mm.getMessage("dot.rcLeft"));
    }
  }
}
