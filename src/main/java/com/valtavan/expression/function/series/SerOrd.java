/*
 * Resolves ord against three kinds of source object. For a Sequence it needs exactly two
 * arguments, a numeric value and a field identifier, and returns series.ord on them. For a Row or
 * a Col it takes no argument and returns that object's own ord. Any other source raises the
 * dot-left error.
 */
package com.valtavan.expression.function.series;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.Sequence;
import com.valtavan.expression.Col;
import com.valtavan.expression.Expression;
import com.valtavan.expression.Row;
import com.valtavan.expression.UnknownMemFunction;
import com.valtavan.resources.EngineMessage;

import java.util.ArrayList;

/**
 * 求记录序号
 *
 * 用法：
 *  A.ord(n,m) /取数值n及字段名m对应的排列序号
 *  T.r.ord() /取指针所在记录在表中的排列序号
 *  T.c.ord() /取指针所在列的排列序号
 */
public class SerOrd extends UnknownMemFunction {

  public Object calculate(Context ctx) {
    if (srcObj instanceof Sequence) {
      Sequence series = (Sequence)srcObj;
      ArrayList<Expression> resultList = new ArrayList<Expression>(2);
      // A null param leaves the list empty, and the count check then fails.
      if (param != null) param.getAllLeafExpression(resultList);

      if (resultList.size() != 2) {
        MessageManager mm = EngineMessage.get();
        throw new RQException("ord" + mm.getMessage("function.invalidParam"));
      }

      Expression expKey = resultList.get(0);
      // Leaf slots can be null, so each one is checked before use.
      if (expKey == null) {
        MessageManager mm = EngineMessage.get();
        throw new RQException("ord" + mm.getMessage("function.invalidParam"));
      }

      Object key = expKey.calculate(ctx);
      // Any Number is accepted and then truncated by intValue, so 2.9 becomes 2.
      if (!(key instanceof Number)) {
        MessageManager mm = EngineMessage.get();
        throw new RQException("ord" + mm.getMessage("function.paramTypeError"));
      }

      Expression expField = resultList.get(1);
      if (expField == null) {
        MessageManager mm = EngineMessage.get();
        throw new RQException("ord" + mm.getMessage("function.invalidParam"));
      }

      // The field argument is read by its identifier name and is never evaluated.
      int ord = series.ord(((Number)key).intValue(), expField.getIdentifierName());
      return new Integer(ord);
    } else if (srcObj instanceof Row) {
      // The Row and Col forms accept no arguments at all.
      if (param != null) {
        MessageManager mm = EngineMessage.get();
        throw new RQException("ord" + mm.getMessage("function.invalidParam"));
      }

      Row row = (Row)srcObj;
      return new Integer(row.ord());
    } else if (srcObj instanceof Col) {
      if (param != null) {
        MessageManager mm = EngineMessage.get();
        throw new RQException("ord" + mm.getMessage("function.invalidParam"));
      }

      Col col = (Col)srcObj;
      return new Integer(col.ord());
    } else {
      // A source that is not a Sequence, Row or Col is rejected.
      MessageManager mm = EngineMessage.get();
      throw new RQException("\".\"" + mm.getMessage("dot.seriesLeft"));
    }
  }

}
