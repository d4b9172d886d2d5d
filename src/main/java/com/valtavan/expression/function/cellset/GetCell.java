/*
 * Locates a cell relative to the cell currently being computed, then returns either its value or
 * the cell itself. locateCell does the lookup for both calculate and calculateCell, using the cell
 * set stored by setParameter. With no arguments it yields the current cell, and with two it adds
 * row and column offsets to the current position.
 */
package com.valtavan.expression.function.cellset;

import com.valtavan.cellset.ICellSet;
import com.valtavan.cellset.INormalCell;
import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.Expression;
import com.valtavan.expression.Function;
import com.valtavan.expression.Node;
import com.valtavan.resources.EngineMessage;

import java.util.ArrayList;

/**
 * 取单元格
 * cell(行偏移,列偏移)，无参数时取当前格
 */
public class GetCell extends Function {
  /**
   * Set in setParameter; null outside a cell set.
   */
  private ICellSet cellSet;

  /**
   * 通过运算返回本函数指定的单元格
   */
  private INormalCell locateCell(Context ctx) {
    if (cellSet == null) {
      MessageManager mm = EngineMessage.get();
      throw new RQException("cell" + mm.getMessage("Expression.missingCs"));
    }
    ArrayList<Expression> alParam = new ArrayList<Expression>(2);
    // Offsets must come as a pair, so one or three arguments are rejected, while zero arguments
    // means the current cell.
    if (param != null) param.getAllLeafExpression(alParam);
    int count = alParam.size();
    if (count != 0) {
      if (count != 2) {
        MessageManager mm = EngineMessage.get();
        throw new RQException("cell" + mm.getMessage("function.invalidParam"));
      }

      // An empty offset slot leaves that offset at 0, so cell(,1) is the cell one column to the
      // right in the same row.
      int row = 0, col = 0;
      Expression exp = alParam.get(0);
      if (exp != null) {
        Object tmp = exp.calculate(ctx);
        if (!(tmp instanceof Number)) {
          MessageManager mm = EngineMessage.get();
          throw new RQException("cell" + mm.getMessage("function.paramTypeError"));
        }

        row = ( (Number) tmp).intValue();
      }

      exp = alParam.get(1);
      if (exp != null) {
        Object tmp = exp.calculate(ctx);
        if (!(tmp instanceof Number)) {
          MessageManager mm = EngineMessage.get();
          throw new RQException("cell" + mm.getMessage("function.paramTypeError"));
        }

        col = ( (Number) tmp).intValue();
      }

      INormalCell current = cellSet.getCurrent();
      // From row 5, column 2, cell(-1,3) looks up row 4, column 5.
      return cellSet.getCell(current.getRow() + row, current.getCol() + col);
    }
    else {
      return cellSet.getCurrent();
    }
  }

  public Object calculate(Context ctx) {
    INormalCell cell = locateCell(ctx);
    // When getCell gives null, the value is null instead of an error.
    if (cell == null) return null;
    else {
      return cell.getValue(true);
    }
  }

  /**
   * Returns the cell object rather than its value, for callers that need the cell's position and
   * cell set.
   */
  public INormalCell calculateCell(Context ctx) {
    return locateCell(ctx);
  }

  public Node optimize(Context ctx) {
    return this;
  }

  protected void setParameter(ICellSet cellSet, Context ctx,
                              String strExp) {
    this.cellSet = cellSet;
    super.setParameter(cellSet, ctx, strExp);
  }

}
