/*
 * Filters a sequence of Row and Col objects, keeping those whose level equals a target level. The
 * single argument gives that level directly as a number, or indirectly as a Row or Col whose own
 * level is used.
 */
package com.valtavan.expression.function.cellset;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.Sequence;
import com.valtavan.expression.Col;
import com.valtavan.expression.Row;
import com.valtavan.expression.SeriesFunction;
import com.valtavan.resources.EngineMessage;

/**
 * 取层号为n的行或列
 * series.pick(n)
 * @param n 要取的层号，也可为行或列，此时取其层号
 * @return Sequence为该层次所有行或列
 */
public class CsGradePick extends SeriesFunction {
  public Object calculate(Context ctx) {
    if (param == null || !param.isLeaf()) {
      MessageManager mm = EngineMessage.get();
      throw new RQException("pick" + mm.getMessage("function.invalidParam"));
    }

    int n;
    Object o = param.getLeafExpression().calculate(ctx);
    if (o instanceof Number) {
      // Fractional numbers are truncated by intValue, so 2.7 picks level 2.
      n = ((Number)o).intValue();
    } else if (o instanceof Row){
      n = ((Row)o).getLevel();
    } else if (o instanceof Col){
      n = ((Col)o).getLevel();
    } else{
      MessageManager mm = EngineMessage.get();
      throw new RQException("pick" + mm.getMessage("function.paramTypeError"));
    }

    Sequence data = srcSeries;
    int size = data.length();
    Sequence result = new Sequence(size);
    Object tmp;

    for (int i = 1; i <= size; ++i) {
      tmp = data.get(i);
      if (tmp instanceof Row) {
        if (((Row)tmp).getLevel() == n) {
          result.add(tmp);
        }
      }
      else if (tmp instanceof Col) {
        if (((Col)tmp).getLevel() == n) {
          result.add(tmp);
        }
      }
      else {
        MessageManager mm = EngineMessage.get();
        throw new RQException("\".\"" + mm.getMessage("dot.rcLeft"));
      }
    }

    // Capacity was sized for the full source, and trimming drops the unused slots.
    result.trimToSize();
    return result;
  }
}
