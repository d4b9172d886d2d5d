/*
 * Returns the maximum of the members that pass a filter, using selection helpers shared with
 * sumif. The x;f form filters by the condition after the semicolon and then takes the maximum of x
 * over the kept members. Any other form passes the whole parameter as conditions and takes the
 * maximum of the kept members themselves.
 */
package com.valtavan.expression.function.series;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.Sequence;
import com.valtavan.expression.Expression;
import com.valtavan.expression.IParam;
import com.valtavan.expression.SeriesFunction;
import com.valtavan.resources.EngineMessage;

/**
 * 带条件取系列的最大元素
 *
 * 用法：
 *  A.maxif(f)
 *  A.maxif(x;f) 求x的最大值
 */
public class SerMaxif extends SeriesFunction {

  public Object calculate (Context ctx) {
    if (param == null) {
      MessageManager mm = EngineMessage.get();
      throw new RQException("maxif" + mm.getMessage("function.missingParam"));
    } else if (param.getType() == ';') {
      if (param.getSubSize() != 2) {
        MessageManager mm = EngineMessage.get();
        throw new RQException("maxif" + mm.getMessage("function.invalidParam"));
      }

      // An empty slot before the semicolon leaves exp null, and it is passed to calc as it is.
      Expression exp = null;
      IParam sub = param.getSub(0);
      if (sub != null) {
        if (sub.isLeaf()) {
          exp = sub.getLeafExpression();
        } else {
          MessageManager mm = EngineMessage.get();
          throw new RQException("maxif" + mm.getMessage("function.invalidParam"));
        }
      }

      Sequence series = SerSumif.selectSeries("maxif", srcSeries, param.getSub(1), option, ctx);
      return series.calc(exp, ctx).max();
    } else {
      Sequence series = SerSumif.selectByConditions("maxif", srcSeries, param, option, ctx);
      return series.max();
    }
  }
}
