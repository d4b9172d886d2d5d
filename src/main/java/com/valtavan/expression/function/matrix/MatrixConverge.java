/*
 * Implements the member call m.converge(d1,d2,...) on a numeric matrix. setDotLeftObject stores
 * the left operand. calculate then evaluates each argument to a sequence or null and hands the
 * array, with the call's option string, to that matrix's converge. The left operand must be set
 * before calculate runs.
 */
package com.valtavan.expression.function.matrix;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.NumericMatrix;
import com.valtavan.dm.Sequence;
import com.valtavan.expression.Expression;
import com.valtavan.expression.MemberFunction;
import com.valtavan.resources.EngineMessage;

import java.util.ArrayList;

/**
 * m.converge(d1,d2,...) m是数值矩阵，di为各维对应的序列，可以为空
 */
public class MatrixConverge extends MemberFunction {
  protected NumericMatrix srcMatrix; // 主表数据

  public Object calculate(Context ctx) {
    if (param == null) {
      MessageManager mm = EngineMessage.get();
      throw new RQException("converge" + mm.getMessage("function.missingParam"));
    }

    ArrayList<Expression> expList = new ArrayList<Expression>(4);
    param.getAllLeafExpression(expList);
    // There is one slot per leaf, empty positions included: m.converge(,A) yields two slots, and
    // the first stays null.
    int paramCount = expList.size();
    Sequence [] dimValues = new Sequence[paramCount];

    for (int i = 0; i < paramCount; i++) {
      Expression exp = expList.get(i);
      if (exp != null) {
        Object obj = exp.calculate(ctx);
        if (obj == null || obj instanceof Sequence ) {
          dimValues[i] = (Sequence)obj;
        } else {
          MessageManager mm = EngineMessage.get();
          throw new RQException("converge" + mm.getMessage("function.paramTypeError"));
        }
      }
    }

    return srcMatrix.converge(dimValues, option);
  }

  // “运算符左侧对象改变时用于重新设置当前的取值函数
  public void setDotLeftObject(Object obj) {
    if (!(obj instanceof NumericMatrix)) {
      MessageManager mm = EngineMessage.get();
      throw new RQException("\".\"" + mm.getMessage("dot.matrixLeft"));
    }

    // This is the only place srcMatrix is assigned, so each new left operand replaces the previous
    // one.
    this.srcMatrix = (NumericMatrix)obj;
  }
}
