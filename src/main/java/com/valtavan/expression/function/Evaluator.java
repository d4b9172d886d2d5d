/*
 * Evaluates a formula string at run time through EnvUtil.evaluate, using the cell set captured by
 * setParameter. With one parameter, the string is evaluated against that cell set. With a second
 * parameter, its value is passed as an extra argument. The first parameter must yield a String.
 */
package com.valtavan.expression.function;

import com.valtavan.cellset.ICellSet;
import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.Expression;
import com.valtavan.expression.Function;
import com.valtavan.expression.Node;
import com.valtavan.resources.EngineMessage;
import com.valtavan.util.EnvUtil;

import java.util.ArrayList;

/**
 * 计算表达式字符串
 * eval(x)
 * eval(formula,csName)
 * 
 *
 */
public class Evaluator extends Function {
  private ICellSet cellSet;
  
  /**
   * Reports the fixed value-type code 102 without evaluating any parameter.
   */
  public byte calcExpValueType(Context ctx) {
    return 102;
  }
  
  public Object calculate(Context ctx) {
    ArrayList<Expression> expList = new ArrayList<Expression>(2);
    if (param != null) param.getAllLeafExpression(expList);
    int size = expList.size();
    // Exactly one or two parameters are allowed, so eval() and eval(a,b,c) are rejected.
    if (size == 0 || size > 2) {
      MessageManager mm = EngineMessage.get();
      throw new RQException("eval" + mm.getMessage("function.invalidParam"));  
    }
    Expression exp = expList.get(0);
    // A null first part is rejected even when the count is valid.
    if (exp == null) {
      MessageManager mm = EngineMessage.get();
      throw new RQException("eval" + mm.getMessage("function.invalidParam"));      
    }
    
    Object obj = exp.calculate(ctx);
    if (!(obj instanceof String)) {
      MessageManager mm = EngineMessage.get();
      throw new RQException("eval" + mm.getMessage("function.paramTypeError"));
    }
    
    if (size == 1) {
      return EnvUtil.evaluate((String)obj, cellSet, ctx);      
    } else {
      exp = expList.get(1);
      Object cs = null;
      // When the second part is null, cs stays null, but the four-argument evaluate is still used.
      if (exp != null) {
        cs = exp.calculate(ctx);
      }
      
      return EnvUtil.evaluate((String)obj, cellSet, ctx, cs);
    }
  }
  
  public Node optimize(Context ctx) {
    if (param != null) param.optimize(ctx);
    return this;
  }
  
  protected void setParameter(ICellSet cs, Context ctx, String opt) {
    cellSet = cs;
    super.setParameter(cs, ctx, opt);
  }
}
