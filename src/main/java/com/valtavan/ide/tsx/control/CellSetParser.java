/*
 * Answers rendering questions about a TableCellSet for the table control: colours, fonts,
 * alignment, display text, and row and column sizes in pixels. Each query goes either to the
 * wrapped cell set or to one CellProperty that getCellProperty returns for every row and column,
 * so every style getter gives the same answer for all cells. getColWidth(int) and
 * getRowHeight(int) report zero for hidden columns and rows, while the scaled overloads do not
 * check visibility.
 */
package com.valtavan.ide.tsx.control;

import com.valtavan.app.common.AppUtil;
import com.valtavan.cellset.datamodel.CalcNormalCell;
import com.valtavan.cellset.datamodel.CellProperty;
import com.valtavan.cellset.datamodel.ColCell;
import com.valtavan.cellset.datamodel.NormalCell;
import com.valtavan.cellset.datamodel.RowCell;
import com.valtavan.cellset.datamodel.TableCellSet;
import com.valtavan.common.StringUtils;
import com.valtavan.ide.common.GM;
import com.valtavan.util.Variant;

import java.awt.Color;
import java.awt.Font;
import java.util.Date;

public class CellSetParser{
  private TableCellSet cellSet;
  /**
   * Fixed background for columns the cell set marks as compute columns; getBackColor returns it
   * before it looks at any cell property.
   */
  private Color computeColColor = new Color(255,235,255);

  private CellProperty cellProperty = new CellProperty();

  public CellSetParser(TableCellSet cellSet){
    this.cellSet = cellSet;
  }

  /**
   * Compute columns win over the cell style; other cells turn the int colour from the shared
   * property into a Color through AppUtil.getColor.
   */
  public Color getBackColor(int row,int col){
    if(cellSet.isComputeCol(col)) return computeColColor;

    int c = getCellProperty(row,col).getBackColor();
    return AppUtil.getColor(c);
  }

  /**
   * The cast requires the cell set to hold a CalcNormalCell at this position.
   */
  public CalcNormalCell getCell(int row, int col){
    return (CalcNormalCell)cellSet.getCell(row,col);
  }

  /**
   * Ignores row and col, so a change to cellProperty changes the style seen for every cell.
   */
  public CellProperty getCellProperty(int row, int col) {
    return cellProperty;
  }

  public TableCellSet getCellSet() {
    return cellSet;
  }

  public int getColCount(){
    return cellSet.getColCount();
  }

  /**
   * The float width is rounded up to whole pixels, e.g. 40.2 becomes 41.
   */
  public int getColWidth(int col){
    if(!isColVisible(col)) return 0;

    ColCell cell = (ColCell) cellSet.getColCell(col);
    float width = cell.getWidth();

    final int scale = 1;
    int w = (int)Math.ceil(width*scale);
    if(scale!=1.0) w++;
    return w;
  }

  /**
   * Example: width 40.2 at scale 1.5 gives ceil(60.3) = 61, plus one pixel because the scale is
   * not 1, so 62.
   */
  public int getColWidth(int col,float scale){
    ColCell cell = (ColCell) cellSet.getColCell(col);
    float width = cell.getWidth();
    width = adjustLength(width);
    int w = (int)Math.ceil(width*scale);
    if(scale!=1.0) w++;
    return w;
  }

  /**
   * Only numbers, strings and dates go through the column format, and only when
   * StringUtils.isValidString accepts it; any other value, null included, goes to
   * GM.renderValueText.
   */
  public String getDispText(int row,int col){
    NormalCell nc = getCell(row, col);
    Object o = nc.getValue();
    if(o!=null && (o instanceof Number || o instanceof String || o instanceof Date)){
      String format = getFormat(col);
      if(StringUtils.isValidString(format)){
        return Variant.format(o,format);
      }
    }

    return GM.renderValueText(o);
  }

  /**
   * Builds AWT style bits: bold adds 1 (Font.BOLD) and italic adds 2 (Font.ITALIC), so bold italic
   * gives 3, the same as BOLD|ITALIC.
   */
  public Font getFont(int row,int col){
    CellProperty cp = getCellProperty(row,col);
    int fontStyle = 0;
    if(cp.isBold())fontStyle++;
    if(cp.isItalic())fontStyle+=2;
    return new Font(cp.getFontName(),fontStyle,cp.getFontSize());
  }

  public String getFontName(int row,int col){
    return getCellProperty(row,col).getFontName();
  }

  public int getFontSize(int row,int col){
    return getCellProperty(row,col).getFontSize();
  }

  public Color getForeColor(int row,int col){
    int c = getCellProperty(row,col).getForeColor();
    return AppUtil.getColor(c);
  }

  public String getFormat(int col){
    return cellSet.getColFormat(col);
  }

  /**
   * Reads the raw value straight from the cell set instead of through getCell; non-numbers fall
   * back to the shared property's alignment.
   */
  public byte getHAlign(int row, int col){
    Object val = cellSet.getCell(row, col).getValue();
    // numbers are always right aligned
    if(val!=null && val instanceof Number)
      return 2;
    else
      return getCellProperty(row,col).getHAlign();
  }

  public int getIndent(int row,int col){
    return 2;
  }

  public int getRowCount(){
    return cellSet.getRowCount();
  }

  /**
   * The float height is truncated here, not rounded up as in getColWidth.
   */
  public int getRowHeight(int row){
    if(isRowVisible(row)){
      return (int)cellSet.getRowCell(row).getHeight();
    }
    else return 0;
  }

  /**
   * Same rounding as getColWidth(int, float): the ceiling of height times scale, plus one pixel
   * when the scale is not 1.
   */
  public int getRowHeight(int row,float scale){
    RowCell cell = (RowCell) cellSet.getRowCell(row);
    float height = cell.getHeight();

    height = adjustLength(height);
    int h = (int)Math.ceil(height*scale);
    if(scale!=1.0) h++;
    return h;
  }

  public byte getVAlign(int row, int col){
    return getCellProperty(row,col).getVAlign();
  }

  public boolean isBold(int row,int col){
    return getCellProperty(row,col).isBold();
  }

  /**
   * A visible flag of 1 means hidden; any other value counts as visible.
   */
  public boolean isColVisible(int col){
    ColCell cc = (ColCell) cellSet.getColCell(col);
    return cc.getVisible() != 1;
  }

  public boolean isItalic(int row,int col){
    return getCellProperty(row,col).isItalic();
  }

  public boolean isRowVisible(int row){
    RowCell rc = (RowCell)cellSet.getRowCell(row);
    return rc.getVisible() != 1;
  }

  public boolean isUnderline(int row,int col){
    return getCellProperty(row,col).isUnderline();
  }

  /**
   * Returns the length unchanged; both scaled size methods pass through it before scaling.
   */
  private float adjustLength(float f){
    return f;
  }
}
