/*
 * Implements m.pc(x,y) on any IMatrix. calculate requires exactly two non-empty numeric arguments,
 * truncates each to int and returns the matrix's pc result boxed as an Integer. setDotLeftObject
 * supplies the matrix and must run first.
 */
package com.valtavan.expression.function.matrix;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.IMatrix;
import com.valtavan.expression.Expression;
import com.valtavan.expression.MemberFunction;
import com.valtavan.resources.EngineMessage;

import java.util.ArrayList;

/**
 * m.pc(x,y) x、y为数值，返回源矩阵的pc计算结果
 */
public class MatrixPc extends MemberFunction {
  protected IMatrix srcMatrix;//源矩阵

  public Object calculate(Context ctx) {
    ArrayList<Expression> expList = new ArrayList<Expression>(2);
    if (param != null) {
      param.getAllLeafExpression(expList);
    }
    // Missing parameters leave the list empty, so m.pc() fails on the count check, as does a call
    // with one or three arguments.
    int len = expList.size();
    
    if (len != 2) {
      MessageManager mm = EngineMessage.get();
      throw new RQException("pc" + mm.getMessage("function.invalidParam"));
    }

    Expression exp1 = expList.get(0);
    Expression exp2 = expList.get(1);
    if (exp1 == null || exp2 == null) {
      MessageManager mm = EngineMessage.get();
      throw new RQException("pc" + mm.getMessage("function.invalidParam"));
    }

    Object obj1 = exp1.calculate(ctx);
    if (!(obj1 instanceof Number)) {
      MessageManager mm = EngineMessage.get();
      throw new RQException("pc" + mm.getMessage("function.paramTypeError"));
    }
    
    Object obj2 = exp2.calculate(ctx);
    if (!(obj2 instanceof Number)) {
      MessageManager mm = EngineMessage.get();
      throw new RQException("pc" + mm.getMessage("function.paramTypeError"));
    }

    // intValue drops any fraction, so m.pc(2.9,1) passes 2 and 1.
    int result = srcMatrix.pc(((Number)obj1).intValue(), ((Number)obj2).intValue());
    return new Integer(result);
  }

  // “运算符左侧对象改变时用于重新设置当前的取值函数
  public void setDotLeftObject(Object obj) {
    if (!(obj instanceof IMatrix)) {
      MessageManager mm = EngineMessage.get();
      throw new RQException("\".\"" + mm.getMessage("dot.matrixLeft"));
    }

    // The check is against the interface, so any IMatrix implementation is accepted.
    srcMatrix = (IMatrix) obj;
  }
}
