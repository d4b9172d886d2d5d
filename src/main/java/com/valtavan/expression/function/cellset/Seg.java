/*
 * Evaluates two Row or two Col endpoints and an optional step, then delegates to the start
 * endpoint's seg method to get the rows or columns between them. optimize requires a parameter
 * list and optimizes it, while calculate checks the argument count, the step and the endpoint
 * types.
 */
package com.valtavan.expression.function.cellset;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.Col;
import com.valtavan.expression.Expression;
import com.valtavan.expression.Function;
import com.valtavan.expression.Node;
import com.valtavan.expression.Row;
import com.valtavan.resources.EngineMessage;

import java.util.ArrayList;

/**
 * 返回两行（或两列）之间按步长取的行（或列）
 * seg(s,e,step)，step缺省为1
 *
 * @return Sequence
 */
public class Seg extends Function {
  public Object calculate(Context ctx) {
    int step = 1;

    ArrayList<Expression> alParam = new ArrayList<Expression>(3);
    if (param != null) param.getAllLeafExpression(alParam);
    int count = alParam.size();
    // Two or three arguments are accepted: start, end and an optional step.
    if (count < 2 || count > 3) {
      MessageManager mm = EngineMessage.get();
      throw new RQException("seg" + mm.getMessage("function.invalidParam"));
    }

    Object obj;
    Expression exp;
    // The step is checked before the endpoints are evaluated. An empty third slot keeps step 1,
    // and a step of 0 or less is rejected.
    if (count == 3 && (exp = alParam.get(2)) != null) {
      obj = exp.calculate(ctx);
      if (!(obj instanceof Number)) {
        MessageManager mm = EngineMessage.get();
        throw new RQException("seg" + mm.getMessage("function.paramTypeError"));
      }

      step = ( (Number) obj).intValue();
      if (step < 1) {
        MessageManager mm = EngineMessage.get();
        throw new RQException("seg" + mm.getMessage("function.invalidParam"));
      }
    }

    exp = alParam.get(0);
    Expression exp2 = alParam.get(1);
    // Unlike the step, the endpoints cannot be left empty.
    if (exp == null || exp2 == null) {
      MessageManager mm = EngineMessage.get();
      throw new RQException("seg" + mm.getMessage("function.invalidParam"));
    }

    Object start2 = exp.calculate(ctx);
    Object end2 = exp2.calculate(ctx);
    // Both endpoints must be the same kind, so a Row paired with a Col is a type error.
    if (start2 instanceof Row && end2 instanceof Row) {
      return ((Row)start2).seg((Row)end2, step);
    }
    else if (start2 instanceof Col && end2 instanceof Col) {
      return ((Col)start2).seg((Col)end2, step);
    }
    else {
      MessageManager mm = EngineMessage.get();
      throw new RQException("seg" + mm.getMessage("function.paramTypeError"));
    }
  }

  public Node optimize(Context ctx) {
    if (param == null) {
      MessageManager mm = EngineMessage.get();
      throw new RQException("seg" + mm.getMessage("function.missingParam"));
    }

    param.optimize(ctx);
    return this;
  }
}
