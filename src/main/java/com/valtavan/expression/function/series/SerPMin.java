/*
 * Implements pmin by dispatching on the number of leaf arguments: none, one value expression, or a
 * value expression plus an integer. Each case forwards its arguments and the option string to the
 * matching pmin overload on the series.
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
 * 取系列中最小值的位置序号
 *
 * 用法：
 *  A.pmin() /求A的最小值位置
 *  A.pmin@b()
 *  A.pmin(y) / 求y排序后的A的最小值位置
 *  A.pmin@b(y)
 *  A.pmin(y,n) / 第二个参数为整数
 */
public class SerPMin extends SeriesFunction {
  
  public Object calculate(Context ctx) {
    ArrayList<Expression> resultList = new ArrayList<Expression>(2);
    if (param != null) param.getAllLeafExpression(resultList);

    int size = resultList.size();
    // More than two arguments is rejected before any of them is evaluated.
    if (size > 2) {
      MessageManager mm = EngineMessage.get();
      throw new RQException("pmin" + mm.getMessage("function.invalidParam"));
    } else if (size == 0) {
      return srcSeries.pmin(null, option, ctx);
    } else if (size == 1) {
      return srcSeries.pmin(resultList.get(0), option, ctx);
    } else {
      Expression expKey = resultList.get(1);
      if (expKey == null) {
        MessageManager mm = EngineMessage.get();
        throw new RQException("pmin" + mm.getMessage("function.invalidParam"));
      }
      
      // The second argument must evaluate to a Number and is truncated with intValue, so 2.5 gives
      // 2.
      Object obj = expKey.calculate(ctx);
      if (!(obj instanceof Number)) {
        MessageManager mm = EngineMessage.get();
        throw new RQException("pmin" + mm.getMessage("function.paramTypeError"));
      }
      
      int key = ((Number)obj).intValue();
      // The first argument is forwarded unevaluated as the value expression.
      return srcSeries.pmin(resultList.get(0), key, option, ctx);
    }
  }
}
