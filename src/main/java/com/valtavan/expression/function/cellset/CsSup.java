/*
 * Member function that passes a level argument to the sup method of the Row or Col it is called
 * on, and passes -1 when there is no argument.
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
 * 对行或列取sup(n)，参数缺省则为-1。
 * sup(n)
 */
public class CsSup extends UnknownMemFunction {
  public Object calculate(Context ctx) {
    int n = -1;

    if (param != null) {
      // When parameters are present they must be a single argument, so a comma list is rejected.
      if (!param.isLeaf()) {
        MessageManager mm = EngineMessage.get();
        throw new RQException("sup" + mm.getMessage("function.invalidParam"));
      }

      Object o = param.getLeafExpression().calculate(ctx);
      if (!(o instanceof Number)) {
        MessageManager mm = EngineMessage.get();
        throw new RQException("sup" + mm.getMessage("function.paramTypeError"));
      }

      // Non-integer numbers are truncated by intValue, so 2.5 becomes 2.
      n = ( (Number) o).intValue();
    }

    if (srcObj instanceof Row) {
      return ((Row)srcObj).sup(n);
    }
    else if (srcObj instanceof Col) {
      return ((Col)srcObj).sup(n);
    }
    else {
      MessageManager mm = EngineMessage.get();
      throw new RQException("\".\"" + mm.getMessage("dot.rcLeft"));
    }
  }
}
