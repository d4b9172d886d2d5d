/*
 * Returns the smallest member of the source series or, given one expression, the smallest value in
 * the sequence that calc builds from that expression.
 */
package com.valtavan.expression.function.series;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.Expression;
import com.valtavan.expression.SeriesFunction;
import com.valtavan.resources.EngineMessage;

/**
 * 取系列的最小元素
 *
 * 用法：
 *  A.min()
 *  A.min(x) 求x的最小值的最小元素
 */
public class SerMin extends SeriesFunction {

  public Object calculate (Context ctx) {
    if (param == null) {
      return srcSeries.min();
    } else if (param.isLeaf()) {
      Expression exp = param.getLeafExpression();
      // The minimum is taken over the sequence returned by calc, not over the source series
      // itself.
      return srcSeries.calc(exp, ctx).min();
    } else {
      MessageManager mm = EngineMessage.get();
      throw new RQException("min" + mm.getMessage("function.invalidParam"));
    }
  }
}
