package com.valtavan.cellset.datalist;

import com.valtavan.cellset.BaseCell;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * grid unit cell class in the pages of the data list
 * according to the original data list cell
 * created by new one or copy that of
 * the independent object from datalist content cell
 * copy modification from datalist's master and arrive in the sheet cell by creation
 * sourceCell point to the cell of data list main table cell when there is merged
 */
public class PageCell extends BaseCell {
  private static final long serialVersionUID = 67174657;
  private static final byte VERSION = 1;
  /**
   * nonpersistent member extend family, paged sheet main table cell corresponding cell
   */
  private transient PageCell sourceCell;

  /**
   * construction method
   */
  public PageCell() {}

  /**
   * construction method
   * @param pc BaseCell
   */
  public PageCell(BaseCell pc) {
    super(pc);
  }

  /**
   * construction method
   * @param cs Page
   * @param row int
   * @param col int
   */
  public PageCell(Page cs, int row, int col) {
    super(cs, row, col);
  }

  /**
   * get the cell of corresponding data table
   * @return PageCell
   */
  PageCell getSourceCell() {
    return sourceCell;
  }

  /**
   * the frame of copy table cell
   * @param dc PageCell
   */
  void copyBorder(PageCell dc) {
    // Only the left, right and bottom borders are copied; the top border keeps its own value.
    // Page.fill uses this to give a merged cell the borders of the cell it replaces.
    this.setLBStyle(dc.getLBStyle());
    this.setLBColor(dc.getLBColor());
    this.setLBWidth(dc.getLBWidth());
    this.setRBStyle(dc.getRBStyle());
    this.setRBColor(dc.getRBColor());
    this.setRBWidth(dc.getRBWidth());
    this.setBBStyle(dc.getBBStyle());
    this.setBBColor(dc.getBBColor());
    this.setBBWidth(dc.getBBWidth());
  }

  /**
   * set the cell of corresponding data table
   * @param source PageCell
   */
  void setSourceCell(PageCell source) {
    // Page.fill sets this on every cell inside a merged area except the area's top-left cell.
    this.sourceCell = source;
  }

  public Object deepClone() {
    PageCell clone = new PageCell(this);
    // The clone points to the same source cell, which still belongs to the original page.
    clone.sourceCell = this.sourceCell;
    return clone;
  }

  /**
   * Reads in the order writeExternal writes; the version byte is ignored.
   */
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    super.readExternal(in);
    in.readByte();
    sourceCell = (PageCell) in.readObject();
  }

  public void writeExternal(ObjectOutput out) throws IOException {
    super.writeExternal(out);
    out.writeByte(VERSION);
    out.writeObject(sourceCell);
  }
}
