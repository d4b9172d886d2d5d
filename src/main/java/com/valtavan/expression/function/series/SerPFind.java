/*
 * Evaluates the single argument as a key and returns, boxed as an Integer, the position that the
 * series' pfindByKey reports.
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
 *  A.pfind(id) 
 *  A.pfind@b(id)
 */
public class SerPFind extends SeriesFunction {
  
  public Object calculate (Context ctx) {
    if (param == null || !param.isLeaf()) {
      MessageManager mm = EngineMessage.get();
      throw new RQException("pfind" + mm.getMessage("function.invalidParam"));
    }
    
    Object key = param.getLeafExpression().calculate(ctx);
    // isBinary is true only when the option string contains b; a null option gives false.
    boolean isBinary = option != null && option.indexOf('b') != -1;
    int pos = srcSeries.pfindByKey(key, isBinary);
    return new Integer(pos);
  }
}
