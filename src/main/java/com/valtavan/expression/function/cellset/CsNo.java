/*
 * Member function giving the row number of a Row or the column number of a Col, with no arguments
 * allowed.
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
 * 返回行的行号或列的列号
 * @return int
 */
public class CsNo extends UnknownMemFunction {
  public Object calculate(Context ctx) {
    if (param != null) {
      MessageManager mm = EngineMessage.get();
      throw new RQException("no" + mm.getMessage("function.invalidParam"));
    }

    // The number comes from getRow or getCol of the source, not from its level, which CsGradeNo
    // returns instead.
    if (srcObj instanceof Row) {
      return new Integer(((Row)srcObj).getRow());
    }
    else if (srcObj instanceof Col) {
      return new Integer(((Col)srcObj).getCol());
    }
    else {
      MessageManager mm = EngineMessage.get();
      throw new RQException("\".\"" + mm.getMessage("dot.rcLeft"));
    }
  }
}
