/*
 * Compares two sequences with Sequence.isPeq and returns Boolean.TRUE or Boolean.FALSE. Exactly
 * two non-empty parameters are required, and both values must be Sequences. Both are evaluated
 * before the type check, so a bad first value is reported only after the second has been computed.
 */
package com.valtavan.expression.function;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.Sequence;
import com.valtavan.expression.Expression;
import com.valtavan.expression.Function;
import com.valtavan.resources.EngineMessage;

import java.util.ArrayList;

/**
 * 判断序列是否相等，比较两个序列元素的个数、值和顺序
 * peq(s1,s2)
 * 
 *
 */
public class PEqual extends Function {
  public Object calculate(Context ctx) {
    ArrayList<Expression> expList = new ArrayList<Expression>(2);
    if (param != null) param.getAllLeafExpression(expList);
    // Any count other than two, including one or three, is reported as a missing parameter.
    if (expList.size() != 2) {
      MessageManager mm = EngineMessage.get();
      throw new RQException("peq" + mm.getMessage("function.missingParam"));
    }
    
    Expression exp = expList.get(0);
    if (exp == null) {
      MessageManager mm = EngineMessage.get();
      throw new RQException("peq" + mm.getMessage("function.invalidParam"));
    }
    
    Object o1 = exp.calculate(ctx);
      
    exp = expList.get(1);
    if (exp == null) {
      MessageManager mm = EngineMessage.get();
      throw new RQException("peq" + mm.getMessage("function.invalidParam"));
    }
    
    Object o2 = exp.calculate(ctx);
      
    // A null value fails the instanceof test and raises a type error rather than returning false.
    if (o1 instanceof Sequence && o2 instanceof Sequence) {
        return ((Sequence)o1).isPeq((Sequence)o2) ? Boolean.TRUE : Boolean.FALSE;
    } else {
      MessageManager mm = EngineMessage.get();
      throw new RQException("peq" + mm.getMessage("function.paramTypeError"));
    }
  }
}
