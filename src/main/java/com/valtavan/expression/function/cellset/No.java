/*
 * Returns the row number of the current cell, or its column number with option c, using the cell
 * set stored by setParameter.
 */
package com.valtavan.expression.function.cellset;

import com.valtavan.cellset.ICellSet;
import com.valtavan.cellset.INormalCell;
import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.Function;
import com.valtavan.expression.Node;
import com.valtavan.resources.EngineMessage;

/**
 * 返回当前单元格行号，@c时返回列号
 * @return int
 */
public class No extends Function {
  private ICellSet cellSet;

  public Object calculate(Context ctx) {
    // Without a cell set or a current cell there is no position to report, so both cases throw the
    // same missing cell set message.
    if (cellSet == null) {
      MessageManager mm = EngineMessage.get();
      throw new RQException("no" + mm.getMessage("Expression.missingCs"));
    }
    INormalCell cell = cellSet.getCurrent();
    if (cell == null) {
      MessageManager mm = EngineMessage.get();
      throw new RQException("no" + mm.getMessage("Expression.missingCs"));
    }
    if (param != null) {
      MessageManager mm = EngineMessage.get();
      throw new RQException("no" + mm.getMessage("function.invalidParam"));
    }

    // Any option string containing c selects the column, while a null option or one without c
    // returns the row.
    if (option != null && option.indexOf('c') != -1) {
      return new Integer(cell.getCol());
    }
    else {
      return new Integer(cell.getRow());
    }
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
