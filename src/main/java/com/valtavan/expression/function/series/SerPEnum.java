/*
 * Evaluates the penum arguments and forwards them to the series' penum, together with the option
 * string and the cell set captured in setParameter. Zero, one or two leaf arguments are accepted.
 * The first is evaluated as a key, and the second is passed on unevaluated as an expression.
 */
package com.valtavan.expression.function.series;

import com.valtavan.cellset.ICellSet;
import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.Expression;
import com.valtavan.expression.SeriesFunction;
import com.valtavan.resources.EngineMessage;

import java.util.ArrayList;

/**
 * 对有序序列的枚举
 * 
 * 用法：
 *  A.penum()
 *  A.penum(n)
 *  A.penum(a,n)
 */
public class SerPEnum extends SeriesFunction {
  /**
   * Captured in setParameter and handed to every penum call, so setParameter must run before
   * calculate.
   */
  private ICellSet cellSet;
  
  public Object calculate (Context ctx) {
    ArrayList<Expression> resultList = new ArrayList<Expression>(2);
    if (param != null) param.getAllLeafExpression(resultList);
    
    int size = resultList.size();
    if (size == 0) {
      return srcSeries.penum(null, null, option, ctx, cellSet);
    } else if (size == 1) {  // 只有键值
      // With one argument it is the key, and no expression is passed.
      Expression expKey = resultList.get(0);
      Object key = expKey.calculate(ctx);
      return srcSeries.penum(key, null, option, ctx, cellSet);
    } else if (size == 2) {  // 键值及表达式
      Expression expKey = resultList.get(0);
      Expression expName = resultList.get(1);

      Object key;
      // In the two-argument form the key slot may be empty, which gives a null key.
      if (expKey == null) {
        key = null;
      } else {
        key = expKey.calculate(ctx);
      }

      return srcSeries.penum(key, expName, option, ctx, cellSet);
    } else {
      MessageManager mm = EngineMessage.get();
      throw new RQException("penum" + mm.getMessage("function.invalidParam"));
    }
  }

  /**
   * Stores the cell set before delegating to the superclass, so that calculate can pass it on.
   */
  protected void setParameter(ICellSet cs, Context ctx, String optionStr) {
    this.cellSet = cs;
    super.setParameter(cs, ctx, optionStr);
  }
}
