/*
 * Returns the largest member of the source sequence, or, with one leaf argument, the largest value
 * that expression gives over the members. Sequence.max does the comparing.
 */
package com.valtavan.expression.function.series;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.Expression;
import com.valtavan.expression.SeriesFunction;
import com.valtavan.resources.EngineMessage;

/**
 * 取系列的最大元素
 *
 * 用法：
 *  A.max()
 *  A.max(x) 求x的最大值
 */
public class SerMax extends SeriesFunction {

  public Object calculate (Context ctx) {
    if (param == null) {
      return srcSeries.max();
    } else if (param.isLeaf()) {
      Expression exp = param.getLeafExpression();
      return srcSeries.calc(exp, ctx).max();
    } else {
      MessageManager mm = EngineMessage.get();
      throw new RQException("max" + mm.getMessage("function.invalidParam"));
    }
  }
}
