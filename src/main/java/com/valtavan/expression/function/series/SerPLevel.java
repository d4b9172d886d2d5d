/*
 * Computes parent positions over a series that has a level field. The first argument names that
 * field and is used only as an identifier. With no further arguments, plevel(fkName) does the
 * work. Otherwise every following argument is evaluated and the values are passed on as an array.
 */
package com.valtavan.expression.function.series;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.Expression;
import com.valtavan.expression.SeriesFunction;
import com.valtavan.resources.EngineMessage;

import java.util.ArrayList;

/**
 * 取给定序号的父成员的序号
 *
 * 用法：
 *  T.plevel(t) /在有层次字段t的table T里取父成员的序号
 *  T.plevel(t, sno) /在有层次字段t的table T里，取序号为sno的父成员的序号
 */
public class SerPLevel extends SeriesFunction {

  public Object calculate(Context ctx) {
    if (param == null) {
      MessageManager mm = EngineMessage.get();
      throw new RQException("plevel" + mm.getMessage("function.missingParam"));
    }

    ArrayList<Expression> resultList = new ArrayList<Expression>(4);
    param.getAllLeafExpression(resultList);
    int size = resultList.size();

    Expression exp = resultList.get(0);
    // The first slot must name the field, and a null slot there is rejected.
    if (exp == null) {
      MessageManager mm = EngineMessage.get();
      throw new RQException("plevel" + mm.getMessage("function.invalidParam"));
    }

    String fkName = exp.getIdentifierName();
    if (size == 1) {
      return srcSeries.plevel(fkName);
    } else {
      // values has one slot per extra argument, so for plevel(t,3,5) it holds {3,5}.
      Object []values = new Object[size-1];
      for (int i = 1; i < size; ++i) {
        exp = resultList.get(i);
        if (exp == null) {
          MessageManager mm = EngineMessage.get();
          throw new RQException("plevel" + mm.getMessage("function.invalidParam"));
        }

        // The index shifts by one because slot 0 of the list is the field name.
        values[i - 1] = exp.calculate(ctx);
      }
      
      return srcSeries.plevel(fkName, values);
    }
  }

}
