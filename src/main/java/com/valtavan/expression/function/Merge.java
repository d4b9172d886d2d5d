/*
 * Evaluates the first parameter group as sequences and passes them to Sequence.merge, together
 * with the second group's expressions and the option string. No minimum count is checked here, so
 * a single sequence also reaches merge.
 */
package com.valtavan.expression.function;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.Sequence;
import com.valtavan.expression.Expression;
import com.valtavan.expression.Function;
import com.valtavan.expression.Node;
import com.valtavan.expression.ParamInfo2;
import com.valtavan.resources.EngineMessage;

/**
 * 按指定表达式归并多个序列
 * merge(collection1:get1,collection2:get2,...)
 * merge(series,...)
 * 
 *
 */
public class Merge extends Function {
  public Object calculate(Context ctx) {
    ParamInfo2 pi = ParamInfo2.parse(param, "merge", true, false);
    Expression []exps1 = pi.getExpressions1();
    Expression []exps2 = pi.getExpressions2();
    int count = exps1.length;
    
    // A non-Sequence value stops the loop with a type error, so merge only receives inputs that
    // were all evaluated successfully.
    Sequence []colls = new Sequence[count];
    for (int i = 0; i < count; ++i) {
      Object obj = exps1[i].calculate(ctx);
      if (obj instanceof Sequence) {
        colls[i] = (Sequence)obj;
      } else {
        MessageManager mm = EngineMessage.get();
        throw new RQException("merge" + mm.getMessage("function.paramTypeError"));
      }
    }

    return Sequence.merge(colls, exps2, option, ctx);
  }
  
  public Node optimize(Context ctx) {
    if (param != null) param.optimize(ctx);
    return this;
  }
}
