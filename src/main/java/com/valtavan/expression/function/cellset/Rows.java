/*
 * Returns the current cell's row together with the rows its merge spans, as a Sequence of Row
 * objects. setParameter must have stored a cell set first, and calculate then reads that set's
 * current cell.
 */
package com.valtavan.expression.function.cellset;

import com.valtavan.cellset.ICellSet;
import com.valtavan.cellset.INormalCell;
import com.valtavan.cellset.datamodel.CellProperty;
import com.valtavan.cellset.datamodel.NormalCell;
import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.Sequence;
import com.valtavan.expression.Function;
import com.valtavan.expression.Node;
import com.valtavan.expression.Row;
import com.valtavan.resources.EngineMessage;

/**
 * 返回当前格所在行及其合并行
 * rows()
 * @return Sequence
 */
public class Rows extends Function {
  private ICellSet cellSet;

  public Object calculate(Context ctx) {
    if (cellSet == null) {
      MessageManager mm = EngineMessage.get();
      throw new RQException("rows" + mm.getMessage("Expression.missingCs"));
    }
    INormalCell cell = cellSet.getCurrent();
    if (cell == null) {
      MessageManager mm = EngineMessage.get();
      throw new RQException("rows" + mm.getMessage("Expression.missingCs"));
    }

    // Cells that are not a NormalCell, cells without a property record, and merge counts below 1
    // all count as one row, so the result always holds at least one Row.
    int count = 1;
    if (cell instanceof NormalCell) {
      CellProperty cp = ((NormalCell)cell).getCellProperty(false);
      count = cp == null ? 1 : cp.getRowMergedCount();
    }
    if (count < 1) count = 1;

    int no = cell.getRow();
    // Rows are bound to the cell's own cell set and numbered upward: a cell in row 5 merged over 3
    // rows gives rows 5, 6 and 7.
    ICellSet cellSet = cell.getCellSet();

    Sequence seq = new Sequence(count);
    for (int i = 0; i < count; ++i, ++no) {
      seq.add(new Row(cellSet, no));
    }

    return seq;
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
