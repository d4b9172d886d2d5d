/*
 * Evaluates the one leaf argument and returns, boxed as an Integer, the position that the series'
 * pfind2 reports for that key; no options are read.
 */
package com.valtavan.expression.function.series;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.SeriesFunction;
import com.valtavan.resources.EngineMessage;

/**
 * 依据排列序号在有序序列中查找
 * 
 * 用法：
 *  A.pfind2(id)
 */
public class SerPFind2 extends SeriesFunction {
  
  public Object calculate (Context ctx) {
    // A missing or multi-part argument is rejected before anything is evaluated.
    if (param == null || !param.isLeaf()) {
      MessageManager mm = EngineMessage.get();
      throw new RQException("pfind2" + mm.getMessage("function.invalidParam"));
    }
    
    Object key = param.getLeafExpression().calculate(ctx);
    int pos = srcSeries.pfind2(key);
    return new Integer(pos);
  }
}
