/*
 * Implements m.detail on a QueueMatrix in three shapes. With no arguments it returns
 * srcMatrix.detail(). With a comma list, each argument is evaluated to a base-dimension sequence.
 * With a semicolon, the left group gives those sequences and the right group gives field names,
 * taken as identifiers rather than values. Both arrays then go to srcMatrix.detail(baseDims,
 * fields), where either may be null. setDotLeftObject must have set srcMatrix first.
 */
package com.valtavan.expression.function.matrix;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.QueueMatrix;
import com.valtavan.dm.Sequence;
import com.valtavan.expression.Expression;
import com.valtavan.expression.IParam;
import com.valtavan.expression.MemberFunction;
import com.valtavan.resources.EngineMessage;

import java.util.ArrayList;

/**
 * m.detail()、m.detail(d1,d2,...) 或 m.detail(d1,...;f1,...) m是QueueMatrix
 * di为各维对应的序列，fi为字段名
 */
public class MatrixDetail extends MemberFunction {
  protected QueueMatrix srcMatrix; // 主表数据

  public Object calculate(Context ctx) {
    if (param == null) {
      // No arguments calls the parameterless overload instead of detail(null, null).
      return srcMatrix.detail();
    }
    
    Sequence [] baseDims = null;
    String []fields = null;
    
    if (param.getType() == ';') { // ;
      // The semicolon form needs exactly two groups, though either may be empty: an empty left
      // group leaves baseDims null, and an empty right group leaves fields null.
      if (param.getSubSize() != 2) {
        MessageManager mm = EngineMessage.get();
        throw new RQException("detail" + mm.getMessage("function.invalidParam"));
      }

      IParam sub = param.getSub(0);
      if (sub != null) {
        ArrayList<Expression> expList = new ArrayList<Expression>(4);
        sub.getAllLeafExpression(expList);
        int paramCount = expList.size();
        baseDims = new Sequence[paramCount];
    
        for (int i = 0; i < paramCount; i++) {
          Expression exp = expList.get(i);
          if (exp != null) {
            Object obj = exp.calculate(ctx);
            if (obj == null || obj instanceof Sequence ) {
              // An omitted position, as in m.detail(,A;F), keeps a null slot rather than failing.
              baseDims[i] = (Sequence)obj;
            } else {
              MessageManager mm = EngineMessage.get();
              throw new RQException("detail" + mm.getMessage("function.paramTypeError"));
            }
          }
        }
      }
      
      sub = param.getSub(1);
      if (sub != null) {
        ArrayList<Expression> expList = new ArrayList<Expression>(4);
        sub.getAllLeafExpression(expList);
        int paramCount = expList.size();
    
        fields = new String[paramCount];
        for (int i = 0; i < paramCount; i++) {
          Expression exp = expList.get(i);
          if (exp != null) {
            // Field names are read from the expression text, not evaluated, so each must be a bare
            // name. An empty position here is an error, unlike in the dimension group.
            fields[i] = exp.getIdentifierName();
          } else {
            MessageManager mm = EngineMessage.get();
            throw new RQException("detail" + mm.getMessage("function.invalidParam"));
          }
        }
      }
      
    } else {
      ArrayList<Expression> expList = new ArrayList<Expression>(4);
      param.getAllLeafExpression(expList);
      int paramCount = expList.size();
      baseDims = new Sequence[paramCount];
    
      for (int i = 0; i < paramCount; i++) {
        Expression exp = expList.get(i);
        if (exp != null) {
          Object obj = exp.calculate(ctx);
          if (obj == null || obj instanceof Sequence ) {
            baseDims[i] = (Sequence)obj;
          } else {
            MessageManager mm = EngineMessage.get();
            throw new RQException("detail" + mm.getMessage("function.paramTypeError"));
          }
        }
      }
    }
    
    return srcMatrix.detail(baseDims, fields);
  }

  // “运算符左侧对象改变时用于重新设置当前的取值函数
  public void setDotLeftObject(Object obj) {
    if (!(obj instanceof QueueMatrix)) {
      MessageManager mm = EngineMessage.get();
      throw new RQException("\".\"" + mm.getMessage("dot.matrixLeft"));
    }

    this.srcMatrix = (QueueMatrix)obj;
  }
}
