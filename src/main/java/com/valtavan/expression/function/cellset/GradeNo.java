/*
 * Returns the level of the row holding the current cell, or of its column with option c. It relies
 * on the cell set stored by setParameter and on that set having a current cell.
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
 * 返回当前单元格所在行的层次，@c时返回所在列的层次
 * @return Integer
 */
public class GradeNo extends Function {
  private ICellSet cellSet;

  public Object calculate(Context ctx) {
    if (cellSet == null) {
      MessageManager mm = EngineMessage.get();
      throw new RQException("lno" + mm.getMessage("Expression.missingCs"));
    }
    INormalCell cell = cellSet.getCurrent();
    if (cell == null) {
      MessageManager mm = EngineMessage.get();
      throw new RQException("lno" + mm.getMessage("Expression.missingCs"));
    }
    // The checks run in order: missing cell set, missing current cell, then any argument.
    if (param != null) {
      MessageManager mm = EngineMessage.get();
      throw new RQException("lno" + mm.getMessage("function.invalidParam"));
    }

    // The option string is searched for c anywhere, so options that also contain other letters
    // still select the column.
    if (option != null && option.indexOf('c') != -1) {
      return new Integer(cellSet.getColCell(cell.getCol()).getLevel());
    }
    else {
      return new Integer(cellSet.getRowCell(cell.getRow()).getLevel());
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
