package com.valtavan.cellset.datalist;

import com.valtavan.cellset.BaseCell;
import com.valtavan.cellset.BaseReport;
import com.valtavan.cellset.IColCell;
import com.valtavan.cellset.INormalCell;
import com.valtavan.cellset.IRowCell;
import com.valtavan.common.Matrix;
import com.valtavan.common.RQException;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * the base class of each page
 */

public class Page extends BaseReport
{
  private static final long serialVersionUID = 67174656;
  /**
   * This byte is written after the base report data; readExternal reads it and ignores its value.
   */
  private static final byte VERSION = 1;

  /**
   * set of cross records line id
   */
  private RowID[] rowIDs;
  /**
   * the first row in present page
   */
  private int startRow;
  /**
   * the last row in present page
   */
  private int endRow = -1;
  /**
   * the first band from current datalist
   */
  private int startBandSeq;
  /**
   * the end band from current datalist
   */
  private int endBandSeq;

  /**
   * construction method
   */
  public Page() {}

  /**
   * construction method
   * @param rowCount int
   * @param colCount int
   */
  public Page(int rowCount, int colCount) {
    if(rowCount < 0) {
      rowCount = 0;
    }
    if(colCount < 0) {
      colCount = 0;
    }
    // The matrix is one larger in each dimension so rows and columns index from 1. Page(0, 3)
    // makes a 1x4 matrix with no data rows.
    this.cellMatrix = new Matrix(rowCount + 1, colCount + 1);
  }

  /**
   * get all records line id
   * @return RowID[]
   */
  RowID[] getRowIDs() {
    return rowIDs;
  }
  /**
   * set the startRow
   * @param startRow the startRow to set
   */
  void setStartRow(int startRow) {
    this.startRow = startRow;
  }

  /**
   * get Datalist cell, a valid cell
   * according to the row and col
   * @param row int
   * @param col int
   * @return PageCell
   */
  private PageCell getPageCell(int row, int col)
  {
    return (PageCell) cellMatrix.get(row, col);
  }

  /**
   * from original grid the conversion into page grid
   * @param dl ListEngine
   */
  void fill(ListEngine dl)
  {
    DataList ds = dl.getList();
    int rowCount = getRowCount();
    int colCount = getColCount();
    RowID[] datarowIds = getRowIDs();
    int endRow = rowCount;
    NormalCell cell;
    PageCell dcell;
    for (int i = 1; i <= colCount; ++i) {
      for (int dRow = 1; dRow <= endRow; ++dRow) {
        cell = ds.getNormalCell(datarowIds[dRow - 1].getSourceRow(), i);
        BaseCell mcell,scell = cell;

        // A cell whose master lies in this column and spans rows is replaced by one page cell
        // built for the master's row. That cell is made neither focusable nor editable.
        if ((mcell = cell.getMainCell()) != null && mcell.getCol() == i &&
            mcell.getRowMergedCount() > 1) {

          int mRow = mcell.getRow();
          dcell = dl.getPageCell(mRow, i, datarowIds[dRow-1].getRecordIndex());
          dcell.setCellSet(this);
          dcell.setFocusable((byte) 0);
          dcell.setEditable((byte) 0);

          // eRow is the master's last source row. num counts this page row plus the following page
          // rows whose source rows fall after mRow and up to eRow. With a master at 3 spanning 3
          // rows, and page rows mapping to 3, 4, 5, 3, num is 3.
          int eRow = mRow + mcell.getRowMergedCount() - 1;
          int num = 1;
          for (int dRow1 = dRow; dRow1 < rowCount; ++dRow1) {
            int pRow = datarowIds[dRow1].getSourceRow();
            if(pRow <= eRow && pRow > mRow) {
            num++;
            }
            else{
               break;
            }
          }

          dcell.setRowMergedCount(num);
          dcell.copyBorder(getPageCell(dRow, i));
          dcell.setRow(dRow);
          setCell(dRow, i, dcell);
          // Skips the page rows now covered by the merged page cell.
          dRow += num - 1;

        }
        else if (scell.getRowMergedCount() > 1) {
          // For a cell that itself spans rows, following page rows whose source row is still
          // within its merge are passed over.
          int erow = scell.getEndRow();
          // skip the rows covered by the merged source cell
          for (; dRow < endRow; ++dRow) {
          int row1 = datarowIds[dRow].getSourceRow();
          if(row1 <= erow && row1 > scell.getRow()) {
            continue;
          }else{
              break;
            }
          }
        }
      }
    }
    // In the second pass, every cell inside a merged area points to that area's top-left cell. The
    // top-left cell itself is not given a source cell.
    PageCell cell1, scell;
    for (int i = 1; i <= rowCount; ++i) {
      for (int j = 1; j <= colCount; ++j) {
         cell1 = getPageCell(i, j);
        int rm = cell1.getRowMergedCount();
        int cm = cell1.getColMergedCount();
        if (rm > 1 || cm > 1) {
          int erow = i + rm;
          for (int dRow = i; dRow < erow; ++dRow) {
            int dCol2 = j + cm;
            for (int dCol = j; dCol < dCol2; ++dCol) {
              scell = getPageCell(dRow, dCol) ;
              if (scell != cell1) {
                scell.setSourceCell(cell1);
              }
            }
          }
        }
      }
    }
  }

  /**
   * get index of a row in page according to the given row
   * @param rowId RowID
   * @return int [1, rowCount]
   */
  int indexOf(RowID rowId)
  {
    RowID[] rowIds = rowIDs;
    // Only rowIDs positions startRow to endRow (1-based) are searched, and the result is 1-based
    // or -1. With endRow at its initial -1, nothing matches.
    for (int i = startRow - 1, end = endRow; i < end; ++i) {
      if (rowIds[i].isEquals(rowId)) {
        return i + 1;
      }
    }
    return -1;
  }

  /**
   * set the rowIDs
   * @param ids the rowIDs to set
   */
  void setRowIDs(RowID[] ids) {
    rowIDs = ids;
  }

  /**
   * get the first focus cell in present page
   * @return PageCell
   */
  PageCell getFirstFocusableCell() {
    int rowCount = getRowCount();
    int colCount = getColCount();
    PageCell cell;
    for (int i = 1; i <= rowCount; ++i) {
      for (int j = 1; j <= colCount; ++j) {
        cell = getPageCell(i, j);
        if (cell != null) {
          // A focusable value of 1 marks a focus target; fill sets 0 on merged page cells.
          if (cell.getFocusable() == 1) {
            return cell;
          }
        }
      }
    }
    return null;
  }
  /**
   * set the endRow
   * @param endRow the endRow to set
   */
  void setEndRow(int endRow) {
    this.endRow = endRow;
  }

  /**
   * whether the page contains the current row id
   * @param rowId RowID
   * @return boolean
   */
  boolean containsRow(RowID rowId)
  {
    RowID[] rowIds = rowIDs;
    for (int i = startRow - 1, end = endRow; i < end; ++i) {
      if (rowIds[i].isEquals(rowId)) {
        return true;
      }
    }
    return false;
  }

  /**
   * get the final focus cell
   * @return PageCell
   */
  PageCell getLastFocusableCell() {
    int rowCount = getRowCount();
    int colCount = getColCount();
    PageCell cell;
    for (int i = rowCount; i > 0; --i) {
      for (int j = colCount; j > 0; --j) {
        cell = getPageCell(i, j);
        if (cell != null) {
          if (cell.getFocusable() == 1) {
            return cell;
          }
        }
      }
    }
    return null;
  }

  /**
   * set the startBandSeq
   * @param startBandSeq the startBandSeq to set
   */
  void setStartBandSeq(int startBandSeq) {
    this.startBandSeq = startBandSeq;
  }

  /**
   * set the endBandSeq
   * @param endBandSeq the endBandSeq to set
   */
  void setEndBandSeq(int endBandSeq) {
    this.endBandSeq = endBandSeq;
  }

  public Object deepClone() {
    Page clone = (Page) super.deepClone();
    clone.startRow = this.startRow;
    clone.endRow = this.endRow;
    // The clone shares the same rowIDs array; it is not copied.
    clone.rowIDs = this.rowIDs;
    clone.startBandSeq = this.startBandSeq;
    clone.endBandSeq = this.endBandSeq;
    return clone;
  }

  public INormalCell getCurrent()
  {
    throw new RQException("getCurrent inteface is unimplemented!");
  }

  /**
   * get last band from current datalist
   * @return int  end band from current datalist
   */
  public int getEndBandSeq() {
    return endBandSeq;
  }

  /**
   *  get the last row in present page
   * @return int the last row in present page
   */
  public int getEndRow() {
    return endRow;
  }

  /**
   * get ROWID corresponding to row
   * @param row int
   * @return RowID
   */
  public RowID getRowID(int row)
  {
	// row is 1-based; row 1 reads rowIDs[0].
	return rowIDs[row - 1];
  }

  /**
   *  get source row
   * @param row int
   * @return source row
   */
  public int getSourceRow(int row) {
    return rowIDs[row - 1].getSourceRow();

   }

  /**
   * get first band from current datalist
   * @return int first band from current datalist
   */
  public int getStartBandSeq() {
    return startBandSeq;
  }

  /**
   * get the first row in present page
   * @return int the first row in present page
   */
  public int getStartRow() {
    return startRow;
  }

  protected  BaseCell newCell(int row, int col)
  {
    return new PageCell( this, row, col);
  }

   protected  IColCell newColCell(int col) {
    return new ColCell(col);
  }

   protected  BaseReport newReport() {
    return new Page();
  }

   protected  IRowCell newRowCell(int row) {
    return new RowCell(row);
  }

  /**
   * Fields must be read in exactly the order writeExternal writes them.
   */
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    super.readExternal(in);
    in.readByte();
    startRow = in.readInt();
    endRow = in.readInt();
    rowIDs = (RowID[]) in.readObject();
    startBandSeq = in.readInt();
    endBandSeq = in.readInt();
  }

  public void writeExternal(ObjectOutput out) throws IOException {
    super.writeExternal(out);
    out.writeByte(VERSION);

    out.writeInt(startRow);
    out.writeInt(endRow);
    out.writeObject(rowIDs);
    out.writeInt(startBandSeq);
    out.writeInt(endBandSeq);
  }
}
