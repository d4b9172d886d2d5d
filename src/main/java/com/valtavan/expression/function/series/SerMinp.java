/*
 * Implements minp by accepting either no argument or exactly one leaf expression. It delegates the
 * position lookup to the series' minp, which also handles the option string such as @b.
 */
package com.valtavan.expression.function.series;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.Expression;
import com.valtavan.expression.SeriesFunction;
import com.valtavan.resources.EngineMessage;

/**
 * 取系列最小元素的序号(左起)
 *
 * 用法：
 *  A.minp() /求A的最小值位置
 *  A.minp@b() /求A的最小值位置，假定A有序
 *  A.minp(x) / 求x排序后的A的最小值位置
 *  A.minp@b(x) /求x排序后的A的最小值位置，假定A有序
 */
public class SerMinp extends SeriesFunction {

  public Object calculate (Context ctx) {
    if (param == null) {
      return srcSeries.minp(null, option, ctx);
    } else if (param.isLeaf()) {
      Expression exp = param.getLeafExpression();
      return srcSeries.minp(exp, option, ctx);
    } else {
      // Any non-leaf parameter is rejected with the localized invalid-parameter message prefixed
      // by the function name.
      MessageManager mm = EngineMessage.get();
      throw new RQException("minp" + mm.getMessage("function.invalidParam"));
    }
  }
}
