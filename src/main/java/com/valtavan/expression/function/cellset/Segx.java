/*
 * Collects the values of a rectangular block of cells into one flat Sequence, row by row. Both
 * corners are resolved through calculateCell so that their positions and cell set are known. The
 * optional steps pick every i-th row and j-th column, and Row.seg and Col.seg turn each range into
 * the row and column numbers to read.
 */
package com.valtavan.expression.function.cellset;

import com.valtavan.cellset.ICellSet;
import com.valtavan.cellset.INormalCell;
import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.Sequence;
import com.valtavan.expression.Col;
import com.valtavan.expression.Expression;
import com.valtavan.expression.Function;
import com.valtavan.expression.Node;
import com.valtavan.expression.Row;
import com.valtavan.resources.EngineMessage;

import java.util.ArrayList;

/**
 * 返回二维单元格值的集合的一维表示
 * segx(s,e,si,sj)
 * @param s 开始单元格
 * @param e 结束单元格
 * @param si 行间隔；开始与结束同行且只有三个参数时作为列间隔
 * @param sj 列间隔
 * @return Sequence
 */
public class Segx extends Function {
  public Object calculate(Context ctx) {
    ArrayList<Expression> alParam = new ArrayList<Expression>(4);
    if (param != null) param.getAllLeafExpression(alParam);
    int count = alParam.size();
    if (count < 2 || count > 4) {
      MessageManager mm = EngineMessage.get();
      throw new RQException("segx" + mm.getMessage("function.invalidParam"));
    }

    Expression exp;
    exp = alParam.get(0);
    Expression exp2 = alParam.get(1);
    if (exp == null || exp2 == null) {
      MessageManager mm = EngineMessage.get();
      throw new RQException("segx" + mm.getMessage("function.invalidParam"));
    }

    INormalCell start = exp.calculateCell(ctx);
    INormalCell end = exp2.calculateCell(ctx);
    // A corner for which calculateCell gives null is reported as a type error.
    if (start == null || end == null) {
      MessageManager mm = EngineMessage.get();
      throw new RQException("segx" + mm.getMessage("function.paramTypeError"));
    }

    ICellSet cs = start.getCellSet();
    // Both corners must come from the same cell set, because every value is read from the start
    // cell's set.
    if (end.getCellSet() != cs) {
      MessageManager mm = EngineMessage.get();
      throw new RQException("segx" + mm.getMessage("function.invalidParam"));
    }

    int c1 = start.getCol(), r1 = start.getRow();
    int c2 = end.getCol(), r2 = end.getRow();

    Object obj;
    int i = 1, j = 1;
    // Empty step slots keep step 1, and any step below 1 is rejected.
    if (count > 2 && (exp = alParam.get(2)) != null) {
      obj = exp.calculate(ctx);
      if (!(obj instanceof Number)) {
        MessageManager mm = EngineMessage.get();
        throw new RQException("segx" + mm.getMessage("function.paramTypeError"));
      }

      i = ((Number)obj).intValue();
      if (i < 1) {
        MessageManager mm = EngineMessage.get();
        throw new RQException("segx" + mm.getMessage("function.invalidParam"));
      }
    }

    if (count > 3 && (exp = alParam.get(3)) != null) {
      obj = exp.calculate(ctx);
      if (!(obj instanceof Number)) {
        MessageManager mm = EngineMessage.get();
        throw new RQException("segx" + mm.getMessage("function.paramTypeError"));
      }

      j = ((Number)obj).intValue();
      if (j < 1) {
        MessageManager mm = EngineMessage.get();
        throw new RQException("segx" + mm.getMessage("function.invalidParam"));
      }
    }

    // When both corners share a row and exactly three arguments are given, the third one steps
    // columns instead of rows: segx(A1,G1,2) uses row step 1 and column step 2.
    if (r1 == r2 && count == 3) {
      j = i;
      i = 1;
    }

    int rows[] = Row.seg(r1, r2, i, cs);
    int cols[] = Col.seg(c1, c2, j, cs);
    int rowCount = rows.length;
    int colCount = cols.length;
    // The result size is the product of the two counts, so if either range is empty an empty
    // Sequence is returned.
    count = rowCount * colCount;
    Sequence result = new Sequence(count);
    if (count == 0) {
      return result;
    }

    // The outer loop runs over rows and the inner one over columns, so for rows 1 and 3 and
    // columns 2 and 4 the values come in the order (1,2), (1,4), (3,2), (3,4).
    for(i = 0; i < rowCount; ++i) {
      int r = rows[i];
      for(j = 0; j < colCount; ++j) {
        result.add(cs.getCell(r, cols[j]).getValue(true));
      }
    }

    return result;
  }

  public Node optimize(Context ctx) {
    if (param == null) {
      MessageManager mm = EngineMessage.get();
      throw new RQException("segx" + mm.getMessage("function.missingParam"));
    }

    param.optimize(ctx);
    return this;
  }
}
