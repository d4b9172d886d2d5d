/*
 * Implements m.plus on a numeric matrix and returns that same source matrix object. A single
 * argument is allowed only when the source is a QueueMatrix; it must itself be a QueueMatrix and
 * is added without dimension mapping. Otherwise the arguments are x followed by v:d pairs,
 * optionally with a semicolon group of field names. When x is a numeric matrix, the pairs are
 * evaluated here into block counts and sequences. When x is a sequence, the unevaluated pair
 * expressions go to MatrixUtil.plus with the context. setDotLeftObject must set the source first.
 */
package com.valtavan.expression.function.matrix;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.INumericMatrix;
import com.valtavan.dm.MatrixUtil;
import com.valtavan.dm.QueueMatrix;
import com.valtavan.dm.Sequence;
import com.valtavan.expression.Expression;
import com.valtavan.expression.IParam;
import com.valtavan.expression.MemberFunction;
import com.valtavan.expression.ParamInfo2;
import com.valtavan.resources.EngineMessage;

import java.util.ArrayList;

/**
 * m.plus(x) x为QueueMatrix
 * m.plus(x,v1:d1,...) 或 m.plus(x,v1:d1,...;f1,...) x为数值矩阵或序列
 * di为维，vi为对应的值，fi为维字段名
 */
public class MatrixPlus extends MemberFunction {
  protected INumericMatrix srcMatrix;

  public Object calculate(Context ctx) {
    if (param == null) {
      MessageManager mm = EngineMessage.get();
      throw new RQException("plus" + mm.getMessage("function.invalidParam"));
    }

    Expression []fields = null;
    IParam sub;
    char c = param.getType();
    
    // The comma form has no field group, so fields stays null.
    if (c == ',') { // ,
      sub = param;
    } else if (c == ';') { // ;
      if (param.getSubSize() != 2) {
        MessageManager mm = EngineMessage.get();
        throw new RQException("plus" + mm.getMessage("function.invalidParam"));
      }
      
      sub = param.getSub(0);
      if (sub == null) {
        MessageManager mm = EngineMessage.get();
        throw new RQException("plus" + mm.getMessage("function.invalidParam"));
      }
      
      IParam fieldSub = param.getSub(1);
      if (fieldSub != null) {
        ArrayList<Expression> dimExpList = new ArrayList<Expression>(4);
        fieldSub.getAllLeafExpression(dimExpList);
        // Field expressions are kept unevaluated here and turned into identifier names only in the
        // matrix branch.
        fields = new Expression[dimExpList.size()];
        dimExpList.toArray(fields);
      }
    } else if (srcMatrix instanceof QueueMatrix && c == 0) {
      Expression exp = param.getLeafExpression();
      Object obj = exp.calculate(ctx);
      if (!(obj instanceof QueueMatrix)) {
        MessageManager mm = EngineMessage.get();
        throw new RQException("plus" + mm.getMessage("function.paramTypeError"));
      }

      MatrixUtil.plus(srcMatrix, (INumericMatrix)obj, null, null, null, option);
      return srcMatrix;
    } else {
      MessageManager mm = EngineMessage.get();
      throw new RQException("plus" + mm.getMessage("function.invalidParam"));
    }

    ParamInfo2 pi2 = ParamInfo2.parse(sub, "plus", true, false);
    Expression []dimValues = pi2.getExpressions1();
    Expression []dims = pi2.getExpressions2();
    
    int len = dimValues.length;
    // x must come first and without a colon, and at least one v:d pair must follow it.
    if (dims[0] != null || len < 2) {
      MessageManager mm = EngineMessage.get();
      throw new RQException("plus" + mm.getMessage("function.invalidParam"));
    }
    Object obj = dimValues[0].calculate(ctx);
    
    if (obj instanceof INumericMatrix) {
      int []blocks = new int[len - 1];
      Sequence []dimSeqs = new Sequence[len - 1];
      
      // Example: m.plus(x,2:A,3:B) yields blocks {2,3} and dimSeqs {A,B} evaluated, both shifted
      // down one index past x.
      for (int i = 1; i < len; ++i) {
        Expression exp2 = dimValues[i];
        Expression dim = dims[i];
        if (exp2 == null || dim == null) {
          MessageManager mm = EngineMessage.get();
          throw new RQException("plus" + mm.getMessage("function.invalidParam"));
        }

        Object obj3 = exp2.calculate(ctx);
        if (!(obj3 instanceof Number)) {
          MessageManager mm = EngineMessage.get();
          throw new RQException("plus" + mm.getMessage("function.paramTypeError"));
        }

        Object obj2 = dim.calculate(ctx);
        if (!(obj2 instanceof Sequence)) {
          MessageManager mm = EngineMessage.get();
          throw new RQException("plus" + mm.getMessage("function.paramTypeError"));
        }
        
        blocks[i - 1] = ((Number)obj3).intValue();
        dimSeqs[i - 1] = (Sequence)obj2;
      }

      String[] dimFields = null;
      if (fields != null) {
        int fieldCount = fields.length;
        dimFields = new String[fieldCount];
        for (int f = 0; f < fieldCount; ++f) {
          // Empty field positions stay null in dimFields instead of failing.
          if (fields[f] != null) {
            dimFields[f] = fields[f].getIdentifierName();
          }
        }
      }
      MatrixUtil.plus(srcMatrix, (INumericMatrix)obj, blocks, dimSeqs, dimFields, option);
    } else if (obj instanceof Sequence) {
      Expression []fullValues = new Expression[len - 1];
      Expression []fullDims = new Expression[len - 1];
      // Drops the leading x entry, whose dim slot is always null after the check above, so both
      // arrays line up with the pairs.
      System.arraycopy(dimValues, 1, fullValues, 0, len - 1);
      System.arraycopy(dims, 1, fullDims, 0, len - 1);
      MatrixUtil.plus(srcMatrix, (Sequence)obj, fullValues, fullDims, fields, option, ctx);
    } else {
      MessageManager mm = EngineMessage.get();
      throw new RQException("plus" + mm.getMessage("function.paramTypeError"));
    }
    
    // The caller gets the source matrix object itself, whichever branch ran.
    return srcMatrix;
  }

  // “运算符左侧对象改变时用于重新设置当前的取值函数
  public void setDotLeftObject(Object obj) {
    if (!(obj instanceof INumericMatrix)) {
      MessageManager mm = EngineMessage.get();
      throw new RQException("\".\"" + mm.getMessage("dot.matrixLeft"));
    }

    this.srcMatrix = (INumericMatrix)obj;
  }
}
