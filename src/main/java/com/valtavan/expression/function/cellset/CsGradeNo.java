/*
 * Member function that returns the level of the Row or Col it is called on, and takes no
 * arguments.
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
 * 返回行或列所在层次
 * @return int
 */
public class CsGradeNo extends UnknownMemFunction {
  public Object calculate(Context ctx) {
    // Any argument is rejected, because the level comes only from the source object.
    if (param != null) {
      MessageManager mm = EngineMessage.get();
      throw new RQException("lno" + mm.getMessage("function.invalidParam"));
    }

    if (srcObj instanceof Row) {
      return new Integer(((Row)srcObj).getLevel());
    }
    else if (srcObj instanceof Col) {
      return new Integer(((Col)srcObj).getLevel());
    }
    else {
      MessageManager mm = EngineMessage.get();
      throw new RQException("\".\"" + mm.getMessage("dot.rcLeft"));
    }
  }
}
