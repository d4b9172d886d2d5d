/*
 * Implements the maxp function by checking the argument form and passing the series, an optional
 * single expression and the option string to the series' own maxp, which finds the position.
 */
package com.valtavan.expression.function.series;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.Expression;
import com.valtavan.expression.SeriesFunction;
import com.valtavan.resources.EngineMessage;

/**
 * 取系列最大元素的序号
 *
 * 用法：
 *  A.maxp() /求A的最大值位置
 *  A.maxp@b() /求A的最大值位置，假定A有序
 *  A.maxp(x) / 求x排序后的A的最大值位置
 *  A.maxp@b(x) /求x排序后的A的最大值位置，假定A有序
 */
public class SerMaxp extends SeriesFunction {

  public Object calculate (Context ctx) {
    if (param == null) {
      return srcSeries.maxp(null, option, ctx);
    } else if (param.isLeaf()) {
      Expression exp = param.getLeafExpression();
      return srcSeries.maxp(exp, option, ctx);
    } else {
      MessageManager mm = EngineMessage.get();
      // A non-leaf parameter, such as two comma-separated arguments, is rejected with the
      // localized invalid-parameter message.
      throw new RQException("maxp" + mm.getMessage("function.invalidParam"));
    }
  }
}
