/*
 * Walks the parameters as condition/value pairs. It evaluates each condition in order and returns
 * the value paired with the first true one. A trailing unpaired parameter acts as the default.
 * With an even count and no true condition, null is returned. Parts after the chosen value are
 * never evaluated.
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
 * 依次判断条件x1和x2，若x1为真，返回表达式x2的值，若x1为假，那么判断x3和x4，
 * 以此类推，所有条件都为假时若有单独的最后一个参数则返回其值，否则返回null
 * if(x1:x2,x3:x4,,x5)
 * 
 *
 */
public class IfFun extends Function {
	public byte calcExpValueType(Context ctx) {
    return 102;
  }
  
  public Object calculate(Context ctx) {
    ArrayList<Expression> expList = new ArrayList<Expression>(4);
    if (param != null) param.getAllLeafExpression(expList);
    int size = expList.size();

    // Index i always points at a condition, and the i++ at the bottom plus the loop step skip its
    // paired value. Example: with five parts, conditions sit at 0 and 2, and part 4 is the
    // default.
    for (int i = 0; i < size; i++) {
      Expression exp = expList.get(i);
      // A part is read as a condition only when a later part exists; otherwise it is the default
      // value.
      if (i < size - 1) {
        if (exp == null) {
          MessageManager mm = EngineMessage.get();
          throw new RQException("if" + mm.getMessage("function.invalidParam"));
        }
          
        Object obj = exp.calculate(ctx);
        // Only Boolean results count, so a null or numeric condition raises a type error instead
        // of being treated as false.
        if (!(obj instanceof Boolean)) {
          MessageManager mm = EngineMessage.get();
          throw new RQException("if" + mm.getMessage("function.paramTypeError"));
        }
        
        if (obj.equals(Boolean.TRUE)) {
          exp = expList.get(i + 1);
          // An empty value part yields null.
          return exp == null ? null : exp.calculate(ctx);
        }

        i++;
      } else {
        return exp == null ? null : exp.calculate(ctx);
      }
    }

    return null;
  }
}
