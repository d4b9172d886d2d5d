/*
 * Member function that reads up to two numeric arguments, start and end, and forwards them to the
 * sub method of the Row or Col it is called on. Each argument that is omitted or left empty keeps
 * the default of 1.
 */
package com.valtavan.expression.function.cellset;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.Col;
import com.valtavan.expression.Expression;
import com.valtavan.expression.Row;
import com.valtavan.expression.UnknownMemFunction;
import com.valtavan.resources.EngineMessage;

import java.util.ArrayList;

/**
 * 对行或列取sub(i,j)，参数缺省时均为1
 * sub(i,j)
 */
public class CsSub extends UnknownMemFunction {
  public Object calculate(Context ctx) {
    int start = 1, end = 1;
    Expression exp = null;

    if (param != null) {
      ArrayList<Expression> alParam = new ArrayList<Expression>(2);
      param.getAllLeafExpression(alParam);
      int count = alParam.size();

      // More than two arguments is an error, while fewer is allowed.
      if (count > 2) {
        MessageManager mm = EngineMessage.get();
        throw new RQException("sub" + mm.getMessage("function.invalidParam"));
      }

      Object obj;
      // An empty first slot, as in sub(,3), leaves start at 1 while end still becomes 3.
      if ( (exp = alParam.get(0) ) != null) {
        obj = exp.calculate(ctx);
        if (!(obj instanceof Number)) {
          MessageManager mm = EngineMessage.get();
          throw new RQException("sub" + mm.getMessage("function.paramTypeError"));
        }

        start = ( (Number) obj).intValue();
      }

      // With a single argument, end stays 1, so sub(4) passes start 4 and end 1.
      if (count == 2 && (exp = alParam.get(1)) != null) {
        obj = exp.calculate(ctx);
        if (!(obj instanceof Number)) {
          MessageManager mm = EngineMessage.get();
          throw new RQException("sub" + mm.getMessage("function.paramTypeError"));
        }

        end = ( (Number) obj).intValue();
      }
    }

    if (srcObj instanceof Row) {
      return ((Row)srcObj).sub(start, end);
    }
    else if (srcObj instanceof Col) {
      return ((Col)srcObj).sub(start, end);
    }
    else {
      MessageManager mm = EngineMessage.get();
      throw new RQException("\".\"" + mm.getMessage("dot.rcLeft"));
    }
  }
}
