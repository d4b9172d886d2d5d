/*
 * Takes a minimum over a filtered series, using the condition helpers in SerSumif to do the
 * selection. In the x;f form, the second part filters the members and the minimum of x is computed
 * over the selection. Any other form treats the whole parameter as conditions and returns the
 * smallest selected member itself.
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
 * 带条件取系列的最小元素
 *
 * 用法：
 *  A.minif(f)
 *  A.minif(x;f) 求x的最小值
 */
public class SerMinif extends SeriesFunction {

  public Object calculate (Context ctx) {
    if (param == null) {
      MessageManager mm = EngineMessage.get();
      throw new RQException("minif" + mm.getMessage("function.missingParam"));
    } else if (param.getType() == ';') {
      // The semicolon form must have exactly two parts: first the value expression, then the
      // condition.
      if (param.getSubSize() != 2) {
        MessageManager mm = EngineMessage.get();
        throw new RQException("minif" + mm.getMessage("function.invalidParam"));
      }

      Expression exp = null;
      IParam sub = param.getSub(0);
      // An empty first part leaves exp null, and it is passed on to calc unchanged.
      if (sub != null) {
        if (sub.isLeaf()) {
          exp = sub.getLeafExpression();
        } else {
          MessageManager mm = EngineMessage.get();
          throw new RQException("minif" + mm.getMessage("function.invalidParam"));
        }
      }

      Sequence series = SerSumif.selectSeries("minif", srcSeries, param.getSub(1), option, ctx);
      return series.calc(exp, ctx).min();
    } else {
      Sequence series = SerSumif.selectByConditions("minif", srcSeries, param, option, ctx);
      return series.min();
    }
  }
}
