/*
 * Evaluates the first parameter group as sequences, requiring at least two. It passes them to
 * Sequence.join, which does the joining, together with the second group's expressions, the third
 * group's raw texts and the option string. A non-Sequence value in the first group raises a type
 * error before join is called.
 */
package com.valtavan.expression.function;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.Sequence;
import com.valtavan.expression.Expression;
import com.valtavan.expression.Function;
import com.valtavan.expression.Node;
import com.valtavan.expression.ParamInfo3;
import com.valtavan.resources.EngineMessage;

/**
 * 根据指定字段连接多个序表或字段值为序列的集合
 * join(collection1:field1:get1,collection2,...)
 * join(series,...)
 * 
 *
 */
public class Join extends Function {
	public Object calculate(Context ctx) {
    // Only the first group is evaluated here; groups two and three are passed on unevaluated.
    ParamInfo3 pi = ParamInfo3.parse(param, "join", true, false, false);
    Expression []exps = pi.getExpressions1();
    int count = exps.length;
    if (count < 2) {
      MessageManager mm = EngineMessage.get();
      throw new RQException("join" + mm.getMessage("function.invalidParam"));
    }
    
    Sequence []colls = new Sequence[count];
    for (int i = 0; i < count; ++i) {
      Object obj = exps[i].calculate(ctx);
      if (obj instanceof Sequence) {
        colls[i] = (Sequence)obj;
      } else {
        MessageManager mm = EngineMessage.get();
        throw new RQException("join" + mm.getMessage("function.paramTypeError"));
      }
    }

    // The order of colls follows the parameter order.
    return Sequence.join(colls, pi.getExpressions2(), pi.getExpressionStrs3(), option, ctx);
	}
	
	public Node optimize(Context ctx) {
	  if (param != null) param.optimize(ctx);
	  return this;
	}
}
