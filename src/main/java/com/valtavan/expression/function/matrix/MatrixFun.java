/*
 * Builds a new matrix from the function matrix(...). The parameter's separator picks the form. A
 * single argument or a comma list gives a BaseMatrix sized only by dimension lengths. A semicolon
 * splits lengths on the left from name:blocks pairs on the right and gives a NumericMatrix. Every
 * length argument may be an Integer, used as is, or a Sequence, whose length is used. Any other
 * separator, or an empty length group, raises an invalid-parameter error.
 */
package com.valtavan.expression.function.matrix;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.BaseMatrix;
import com.valtavan.dm.Context;
import com.valtavan.dm.KeyWord;
import com.valtavan.dm.NumericMatrix;
import com.valtavan.dm.Sequence;
import com.valtavan.expression.Expression;
import com.valtavan.expression.Function;
import com.valtavan.expression.IParam;
import com.valtavan.expression.Node;
import com.valtavan.expression.ParamInfo2;
import com.valtavan.resources.EngineMessage;

import java.util.ArrayList;

/**
 * 生成矩阵的函数
 * matrix(_,_,...) 或 matrix(_,_,...;_:_,...)
 * 各维长度通过第一个参数指定（整数或序列），维度名称和分块数通过第二个参数指定
 */
public class MatrixFun extends Function {
  public Object calculate(Context ctx) {
    if (param == null) {
      MessageManager mm = EngineMessage.get();
      throw new RQException("matrix" + mm.getMessage("function.invalidParam"));
    }

    // For the semicolon form this counts the two groups; it is reassigned below to the number of
    // length arguments.
    int paramCount = param.getSubSize();
    char c = param.getType();
    
    if (c == ';') { // ;
      if (paramCount != 2) {
        MessageManager mm = EngineMessage.get();
        throw new RQException("matrix" + mm.getMessage("function.invalidParam"));
      }
      
      IParam sub = param.getSub(0);
      if (sub == null) {
        MessageManager mm = EngineMessage.get();
        throw new RQException("matrix" + mm.getMessage("function.invalidParam"));
      }

      ArrayList<Expression> expList = new ArrayList<Expression>(4);
      sub.getAllLeafExpression(expList);
      paramCount = expList.size();
      if (paramCount == 0) {
        MessageManager mm = EngineMessage.get();
        throw new RQException("matrix" + mm.getMessage("function.invalidParam"));
      }
      
      int []dimLengths = new int[paramCount];
      
      // Example: a three-member sequence followed by 4 gives dimLengths {3,4}. Only Integer is
      // accepted for a number; another Number type such as a Long or a decimal falls to the type
      // error.
      for (int i = 0; i < paramCount; ++i) {
        Expression exp = expList.get(i);
        if (exp == null) {
          MessageManager mm = EngineMessage.get();
          throw new RQException("matrix" + mm.getMessage("function.invalidParam"));
        }

        Object obj = exp.calculate(ctx);
        if (obj instanceof Sequence) {
          dimLengths[i] = ((Sequence)obj).length();
        } else if (obj instanceof Integer) {
          dimLengths[i] = ((Integer)obj).intValue();
        } else {
          MessageManager mm = EngineMessage.get();
          throw new RQException("matrix" + mm.getMessage("function.paramTypeError"));
        }
      }
      
      sub = param.getSub(1);
      if (sub == null) {
        MessageManager mm = EngineMessage.get();
        throw new RQException("matrix" + mm.getMessage("function.invalidParam"));
      }
      
      // Splits the right group into names before the colon and block counts after it. The name
      // column keeps the expression text, so names are not evaluated.
      ParamInfo2 pi2 = ParamInfo2.parse(sub, "matrix", true, false);
      String []dimNames = pi2.getExpressionStrs1();
      String []cols = KeyWord.parseStringOptions(dimNames);
      Object [] objs = pi2.getValues2(ctx);
    
      int []blocks = new int[dimNames.length];
      for (int i = 0, len = dimNames.length; i < len; i++) {
        // A pair written without a block count leaves that entry at 0, the array's default. A
        // non-numeric count is rejected, and a fractional one is truncated by intValue.
        if (objs[i] != null) {
          if (objs[i] instanceof Number) {
            blocks[i] = ((Number)objs[i]).intValue();
          } else {
            MessageManager mm = EngineMessage.get();
            throw new RQException("matrix" + mm.getMessage("function.paramTypeError"));
          }
        }
      }

      return new NumericMatrix(dimLengths, dimNames, cols, blocks);
    } else if (c == ',') { // ,
      ArrayList<Expression> expList = new ArrayList<Expression>(4);
      param.getAllLeafExpression(expList);
      paramCount = expList.size();
      int []dimLengths = new int[paramCount];
      
      for (int i = 0; i < paramCount; ++i) {
        Expression exp = expList.get(i);
        if (exp == null) {
          MessageManager mm = EngineMessage.get();
          throw new RQException("matrix" + mm.getMessage("function.invalidParam"));
        }

        Object obj = exp.calculate(ctx);
        if (obj instanceof Sequence) {
          dimLengths[i] = ((Sequence)obj).length();
        } else if (obj instanceof Integer) {
          dimLengths[i] = ((Integer)obj).intValue();
        } else {
          MessageManager mm = EngineMessage.get();
          throw new RQException("matrix" + mm.getMessage("function.paramTypeError"));
        }
      }

      // The comma form carries no names or blocks, so only lengths reach the constructor.
      return new BaseMatrix(dimLengths);
    } else if (c == 0) {
      // Type 0 means one bare argument, such as matrix(5), giving a one-dimensional matrix of
      // length 5.
      Expression exp = param.getLeafExpression();
      Object obj = exp.calculate(ctx);
      if (obj instanceof Sequence) {
        int []dimLengths = {((Sequence)obj).length()};
        return new BaseMatrix(dimLengths);
      } else if (obj instanceof Integer) {
        int []dimLengths = {((Integer)obj).intValue()};
        return new BaseMatrix(dimLengths);
      } else {
        MessageManager mm = EngineMessage.get();
        throw new RQException("matrix" + mm.getMessage("function.paramTypeError"));
      }
    } else {
      MessageManager mm = EngineMessage.get();
      throw new RQException("matrix" + mm.getMessage("function.invalidParam"));
    }
  }
  
  /**
   * Only the arguments are optimized. The call itself stays a node, so a new matrix is built on
   * every evaluation.
   */
  public Node optimize(Context ctx) { 
    if (param != null) {
      param.optimize(ctx);
    }
    
    return this;
  }
}
