/*
 * Splits a CalcCellSet into printable pages and builds a separate cell set for each page.
 * createPages compares column widths and row heights against the page format's imageable size and
 * records column and row break indices. It then forms one PageData per pair of row band and column
 * band, with column bands varying fastest. getPage copies one page into a new CalcCellSet, placing
 * page header rows, repeated head rows and columns taken from nested levels, the body and page
 * footer rows. It also records that page as current, which the getCurrentPage* methods read.
 * getPageCount builds the pages lazily; getPage and the X/Y page counts rely on createPages having
 * already run.
 */
package com.valtavan.ide.gex2.print;

import com.valtavan.cellset.Pager;
import com.valtavan.cellset.datacalc.CalcCellSet;
import com.valtavan.cellset.datacalc.CalcColCell;
import com.valtavan.cellset.datacalc.CalcNormalCell;
import com.valtavan.cellset.datacalc.CalcRowCell;
import com.valtavan.common.Area;
import com.valtavan.common.IntArrayList;
import com.valtavan.dm.print.PrintSetupCalc;
import com.valtavan.ide.gex2.control.CellSetParser;

import java.awt.print.PageFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 专用于网格过程计算的CalcCellSet分页对象
 */
public class PageBuilderCalc extends Pager {
  /**
   * Never null after construction; supplies the page header and footer row counts and the head
   * level limits.
   */
  private PrintSetupCalc printSetup;
  private CalcCellSet cellSet;
  private PageFormat pageFormat;

  /** 页面列断点 */
  private IntArrayList colBreaks;

  /** 页面行断点 */
  private IntArrayList rowBreaks;
  /**
   * PageData entries stored row band by row band, so index = rowBand * getXPageCount() + colBand;
   * null until createPages runs.
   */
  private ArrayList pages;
  /**
   * Zero-based index set by getPage and read by every getCurrentPage* method.
   */
  private int currentPage;

  /**
   * 构造函数
   */
  public PageBuilderCalc(CalcCellSet cse, PrintSetupCalc printSetup,
      PageFormat pf) {
    this.cellSet = cse;
    this.printSetup = printSetup;
    this.pageFormat = pf;

    // A null setup is replaced with a default PrintSetupCalc, so later code never checks
    // printSetup for null.
    if (this.printSetup == null) {
      this.printSetup = new PrintSetupCalc();
    }
    // A null format falls back to the one held by the print setup.
    if (pf == null) {
      this.pageFormat = this.printSetup.getPageFormat();
    }
  }

  /**
   * 分页
   */
  public void createPages() throws Exception {
    // Header and footer rows are printed on every page, so their heights are reserved in each
    // row-fit test below.
    int headerHeight = calcHeaderHeight();
    int footerHeight = calcFooterHeight();
    double pageW = pageFormat.getImageableWidth();
    double pageH = pageFormat.getImageableHeight();

    // Running width of the columns already placed on the current column band.
    double curr = 0;
    colBreaks = new IntArrayList();
    // The first column band always starts at column 1; each entry is the first column of a band.
    colBreaks.addInt(1);

    boolean isBreakPage;
    int level;
    for (int i = 1; i <= cellSet.getColCount(); i++) {
      CalcColCell cc = cellSet.getColCell(i);
      isBreakPage = false;
      if (i > 1)
        isBreakPage = cellSet.getColCell(i - 1).isBreakPage();

      // Column 1 never breaks, so it stays on the first band even when it is wider than the page.
      // Example: pageW 500 and widths 200, 200, 200 give 400 after column 2; 600 > 500 breaks at
      // column 3, and curr restarts at 200.
      if ( ( (curr + cc.getWidth()) > pageW && i > 1) || isBreakPage) {
        colBreaks.addInt(i);
        curr = cc.getWidth();
        level = cc.getLevel(); //如果本列为嵌套列，则增加上面列的总宽度
        // For a nested column, getPage repeats its head columns on the new page, so their widths
        // are counted in the new band's running width.
        if (level > 0) {
          IntArrayList cols = getHeadCols(i);
          if (cols != null) {
            for (int j = 0; j < cols.size(); j++) {
              int col = cols.getInt(j);
              curr += cellSet.getColCell(col).getWidth();
            }
          }
        }
      } else {
        curr += cc.getWidth();
      }
    }
    // The end sentinel lets every band end at the next break minus one.
    colBreaks.addInt(cellSet.getColCount() + 1);

    curr = 0;
    rowBreaks = new IntArrayList();
    // Rows start after the page header rows; header and footer rows are kept out of the bands
    // because every page repeats them.
    rowBreaks.addInt(printSetup.getPageHeader() + 1);
    for (int i = printSetup.getPageHeader() + 1; i <=
         (cellSet.getRowCount() - printSetup.getPageFooter()); i++) {
      CalcRowCell rc = cellSet.getCalcRowCell(i);

      isBreakPage = false;
      if (i > (printSetup.getPageHeader() + 1))
        isBreakPage = cellSet.getCalcRowCell(i - 1).
            isBreakPage();

      // Example: header 50, footer 50, rows of 100 and pageH 700. The sixth row tests 500+100+100
      // = 700, which is not > 700, so it fits. The seventh tests 800 and starts a new page.
      if ( ( (curr + headerHeight + footerHeight + rc.getHeight()) > pageH &&
          i > printSetup.getPageHeader() + 1) || isBreakPage) { //添加新页面
        rowBreaks.addInt(i);
        curr = rc.getHeight();
        level = rc.getLevel(); //如果本行为嵌套行，则增加上面行的总高度
        // For a nested row, its repeated head rows count toward the new page's height.
        if (level > 0) {
          IntArrayList rows = getHeadRows(i);
          if (rows != null) {
            for (int j = 0; j < rows.size(); j++) {
              int col = rows.getInt(j);
              curr += cellSet.getCalcRowCell(col).getHeight();
            }
          }
        }
      } else {
        curr += rc.getHeight();
      }
    }
    // End sentinel just past the last body row, so the final band stops before the footer rows.
    rowBreaks.addInt(cellSet.getRowCount() - printSetup.getPageFooter() + 1);

    pages = new ArrayList();
    // The outer loop runs over row bands and the inner loop over column bands, which gives the
    // row-major order that getCurrentXPageNo and getCurrentYPageNo decode.
    for (int i = 0; i < rowBreaks.size() - 1; i++) {
      for (int j = 0; j < colBreaks.size() - 1; j++) {
        PageData pd = new PageData();
        pd.startCol = colBreaks.getInt(j);
        pd.startRow = rowBreaks.getInt(i);
        pd.endCol = colBreaks.getInt(j + 1) - 1;
        pd.endRow = rowBreaks.getInt(i + 1) - 1;
        pages.add(pd);
      }
    }
  }

  /**
   * 返回CellSet
   * @return CalcCellSet
   */
  public CalcCellSet getCellSet() {
    return cellSet;
  }

  /**
   * 取得当前页被打印的列数组
   * @return int[]
   */
  public int[] getCurrentPageCols() {
    // Requires createPages and getPage to have run. Head columns come first, then the band's
    // contiguous columns. Example: band 5..8 with head columns {1,3} gives [1,3,5,6,7,8].
    PageData pd = (PageData) pages.get(currentPage);
    int startCol = pd.startCol;
    int count = pd.endCol - pd.startCol + 1;

    IntArrayList headCols = getHeadCols(startCol);
    int headSize = headCols == null ? 0 : headCols.size();
    count += headSize;

    int[] cols = new int[count];
    for (int i = 0; i < headSize; i++) {
      cols[i] = headCols.getInt(i);
    }
    for (int i = 0; i < count - headSize; i++) {
      cols[headSize + i] = startCol + i;
    }

    return cols;
  }

  /**
   * 返回当前页号
   * @return int
   */
  public int getCurrentPageNo() {
    return currentPage + 1;
  }

  /**
   * 取得当前页被打印的行数组
   * @return int[]
   */
  public int[] getCurrentPageRows() {
    // Row order matches the layout getPage builds: page header rows, head rows, body rows, then
    // page footer rows.
    PageData pd = (PageData) pages.get(currentPage);

    //将固定行列入本页打印范围
    IntArrayList pageRows = new IntArrayList();

    int header = printSetup.getPageHeader();
    if (header > 0) {
      for (int i = 1; i <= header; i++) {
        pageRows.addInt(i);
      }
    }

    IntArrayList headRows = getHeadRows(pd.startRow);
    if (headRows != null) {
      pageRows.addAll(headRows);
    }

    for (int i = pd.startRow; i <= pd.endRow; i++) {
      pageRows.addInt(i);
    }

    int footer = printSetup.getPageFooter();
    if (footer > 0) {
      for (int i = cellSet.getRowCount() - footer + 1; i <= cellSet.getRowCount();
           i++) {
        pageRows.addInt(i);
      }
    }

    return pageRows.toIntArray();
  }

  /**
   * 取得当前页的水平页号
   * @return int
   */
  public int getCurrentXPageNo() {
    // Pages are row-major. Example: with 3 column bands, currentPage 4 gives X page 2 and Y page
    // 2.
    return (this.currentPage % this.getXPageCount()) + 1;
  }

  /**
   * 取得当前页的垂直页号
   * @return int
   */
  public int getCurrentYPageNo() {
    return (this.currentPage / this.getXPageCount()) + 1;
  }

  /**
   * 计算页脚的高度
   * @return int
   */
  private int calcFooterHeight() {
    // Sums the heights of the last footer rows of the cell set; the result is 0 when footer is
    // zero or negative.
    int footer = printSetup.getPageFooter();
    int footerHeight = 0;
    if (footer > 0) {
      for (int r = cellSet.getRowCount();
           r > cellSet.getRowCount() - footer; r--) {
        CalcRowCell rc = cellSet.getCalcRowCell(r);
        footerHeight += rc.getHeight();
      }
      return footerHeight;
    } else {
      return footerHeight;
    }
  }

  /**
   * 计算页眉的高度
   * @return int
   */
  private int calcHeaderHeight() {
    // Sums the heights of rows 1..header; the result is 0 when header is zero or negative.
    int header = printSetup.getPageHeader();
    int headerHeight = 0;
    if (header > 0) {
      for (int r = 1; r <= header; r++) {
        CalcRowCell rc = cellSet.getCalcRowCell(r);
        headerHeight += rc.getHeight();
      }
      return headerHeight;
    } else {
      return headerHeight;
    }
  }

  /**
   * 返回指定页的CellSet数据
   * @param pageNo int
   * @return CalcCellSet
   */
  public CalcCellSet getPage(int pageNo) {
    // Recorded before the copy begins, so the getCurrentPage* methods describe this page. An index
    // outside the pages list makes pages.get throw.
    currentPage = pageNo;
    PageData pd = (PageData) pages.get(pageNo);

    // Shared by every copy step below. It maps each source cell to its single clone, so a cell
    // reached more than once (for example a merged cell) reuses that clone.
    HashMap cells = new HashMap();
    CalcCellSet cse = null;

    //取得重复的表头行列
    IntArrayList rows = getHeadRows(pd.startRow);
    int headRowCount = 0;
    if (rows != null) {
      headRowCount = rows.size();
    }

    IntArrayList cols = getHeadCols(pd.startCol);
    int headColCount = 0;
    if (cols != null) {
      headColCount = cols.size();
    }

    int header = printSetup.getPageHeader();
    int footer = printSetup.getPageFooter();
    // Rows = header + head rows + body rows + footer, and columns = head columns + body columns.
    // Example: header 2, 1 head row, body rows 10..19, footer 1 and no head columns across band
    // 3..7 give 14 x 5.
    cse = new CalcCellSet(header + headRowCount + pd.endRow - pd.startRow + 1 +
                          footer,
                          headColCount + pd.endCol - pd.startCol + 1);
    PageData targetArea, originArea;

    //复制左上角
    if (headRowCount > 0 && headColCount > 0) {
      targetArea = new PageData();
      targetArea.startCol = 1;
      targetArea.startRow = header + 1;
      targetArea.endCol = headColCount;
      targetArea.endRow = header + headRowCount;

      for (int i = 0; i < rows.size(); i++) {
        for (int j = 0; j < cols.size(); j++) {
          copyCell(cse, header + 1 + i, 1 + j, cellSet, rows.getInt(i),
                   cols.getInt(j), targetArea, cells);
        }
      }
    }

    //然后复制行表头
    if (headRowCount > 0) {
      // Each head row is copied across this band's columns into one row below the page header,
      // next to the corner.
      for (int i = 0; i < rows.size(); i++) {
        int row = rows.getInt(i);
        targetArea = new PageData();
        targetArea.startCol = headColCount + 1;
        targetArea.startRow = header + 1 + i;
        targetArea.endCol = headColCount + 1 + pd.endCol - pd.startCol;
        targetArea.endRow = header + 1 + i;

        originArea = new PageData();
        originArea.startCol = pd.startCol;
        originArea.startRow = row;
        originArea.endCol = pd.endCol;
        originArea.endRow = row;
        copyArea(cse, targetArea, cellSet, originArea, cells);
      }
    }

    //再复制列表头
    if (headColCount > 0) {
      // Each head column is copied down this band's rows, below the head rows.
      for (int i = 0; i < cols.size(); i++) {
        int col = cols.getInt(i);
        targetArea = new PageData();
        targetArea.startCol = 1 + i;
        targetArea.startRow = header + headRowCount + 1;
        targetArea.endCol = 1 + i;
        targetArea.endRow = header + headRowCount + 1 + pd.endRow -
            pd.startRow;

        originArea = new PageData();
        originArea.startCol = col;
        originArea.startRow = pd.startRow;
        originArea.endCol = col;
        originArea.endRow = pd.endRow;
        copyArea(cse, targetArea, cellSet, originArea, cells);
      }
    }

    //复制正文部分
    targetArea = new PageData();
    targetArea.startCol = headColCount + 1;
    targetArea.startRow = header + headRowCount + 1;
    targetArea.endCol = headColCount + 1 + pd.endCol - pd.startCol;
    targetArea.endRow = header + headRowCount + 1 + pd.endRow - pd.startRow;

    // The body uses the page's own PageData as the source area.
    copyArea(cse, targetArea, cellSet, pd, cells);

    //复制页眉
    if (header > 0) {
      // Header rows keep their row numbers 1..header. They are copied first for the head columns
      // and then for the band's columns.
      if (cols != null) {
        for (int i = 0; i < cols.size(); i++) {
          int col = cols.getInt(i);
          targetArea = new PageData();
          targetArea.startCol = 1 + i;
          targetArea.startRow = 1;
          targetArea.endCol = 1 + i;
          targetArea.endRow = header;

          originArea = new PageData();
          originArea.startCol = col;
          originArea.startRow = 1;
          originArea.endCol = col;
          originArea.endRow = header;

          copyArea(cse, targetArea, cellSet, originArea, cells);
        }
      }

      targetArea = new PageData();
      targetArea.startCol = headColCount + 1;
      targetArea.startRow = 1;
      // cse.getColCount() equals headColCount plus the band width, so this area ends at the page's
      // last column.
      targetArea.endCol = cse.getColCount();
      targetArea.endRow = header;

      originArea = new PageData();
      originArea.startCol = pd.startCol;
      originArea.startRow = 1;
      originArea.endCol = pd.endCol;
      originArea.endRow = header;

      copyArea(cse, targetArea, cellSet, originArea, cells);
    }

    //复制页脚
    if (footer > 0) {
      if (cols != null) {
        for (int i = 0; i < cols.size(); i++) {
          int col = cols.getInt(i);
          targetArea = new PageData();
          targetArea.startCol = 1 + i;
          // Footer rows fill the last rows of the new cell set and are taken from the last rows of
          // the source.
          targetArea.startRow = cse.getRowCount() - footer + 1;
          targetArea.endCol = 1 + i;
          targetArea.endRow = cse.getRowCount();

          originArea = new PageData();
          originArea.startCol = col;
          originArea.startRow = cellSet.getRowCount() - footer + 1;
          originArea.endCol = col;
          originArea.endRow = cellSet.getRowCount();

          copyArea(cse, targetArea, cellSet, originArea, cells);
        }
      }

      targetArea = new PageData();
      targetArea.startCol = headColCount + 1;
      targetArea.startRow = cse.getRowCount() - footer + 1;
      targetArea.endCol = cse.getColCount();
      targetArea.endRow = cse.getRowCount();

      originArea = new PageData();
      originArea.startCol = pd.startCol;
      originArea.startRow = cellSet.getRowCount() - footer + 1;
      originArea.endCol = pd.endCol;
      originArea.endRow = cellSet.getRowCount();

      copyArea(cse, targetArea, cellSet, originArea, cells);
    }
    return cse;
  }

  /**
   * 返回总页数
   * @return int
   */
  public int getPageCount() {
    try {
      // Pages are built lazily on first call; a failure is printed and reported as 0 pages.
      if (pages == null) {
        createPages();
      }
      return pages.size();
    } catch (Exception e) {
      e.printStackTrace();
      return 0;
    }
  }

  /**
   * 取得页面格式信息
   * @return PageFormat
   */
  public PageFormat getPageFormat() {
    return pageFormat;
  }

  /**
   * 取得页面设置信息
   * @return PrintSetupCalc
   */
  public PrintSetupCalc getPrintSetup() {
    return printSetup;
  }

  /**
   * 取得水平方向的页数
   * @return int
   */
  public int getXPageCount() {
    // Valid only once createPages has set colBreaks; it counts the sentinel-delimited bands.
    return this.colBreaks.size() - 1;
  }

  /**
   * 取得垂直方向的页数
   * @return int
   */
  public int getYPageCount() {
    // Valid only once createPages has set rowBreaks.
    return this.rowBreaks.size() - 1;
  }

  private void copyArea(CalcCellSet targetCs, PageData targetArea,
                        CalcCellSet originCs, PageData originArea,
                        HashMap cells) {
    // Maps each source cell by its offset from the area start. Example: source rows 10..12 with
    // target start row 4 map to rows 4, 5 and 6.
    for (int i = originArea.startRow; i <= originArea.endRow; i++) {
      for (int j = originArea.startCol; j <= originArea.endCol; j++) {
        copyCell(targetCs, i - originArea.startRow + targetArea.startRow,
                 j - originArea.startCol + targetArea.startCol,
                 originCs, i, j,
                 targetArea, cells);
      }
    }
  }

  private void copyCell(CalcCellSet newCs, int newRow, int newCol,
                        CalcCellSet oldCs, int oldRow, int oldCol,
                        PageData validArea, HashMap cells) {
    CalcNormalCell nc = oldCs.getCell(oldRow, oldCol);
    CalcNormalCell ncNew = null;
    // First visit to a source cell: deep-clone it, copy its value, place it, and copy its column
    // width and row height from this builder's cellSet.
    if (!cells.keySet().contains(nc)) {
      ncNew = (CalcNormalCell) nc.deepClone();

      // A cell whose calculation fails keeps no value, so the page shows its expression as the grid does.
      try {
        ncNew.setValue(nc.getValue());
      } catch (RuntimeException e) {
      }
      newCs.setCell(newRow, newCol, ncNew);
      newCs.getColCell(newCol).setWidth(cellSet.getColCell(oldCol).getWidth());
      newCs.getCalcRowCell(newRow).setHeight( cellSet.getCalcRowCell(oldRow).getHeight());

      CellSetParser parser = new CellSetParser(newCs);
      // The merged area is looked up through a parser over the new cell set, shifted to the new
      // position and clipped to validArea. Example: a merge over columns 3..6 with oldCol 3,
      // newCol 2 and validArea columns 1..3 shifts to 2..5 and clips to 2..3, so the column merge
      // count is 2.
      if (ncNew.isMerged()) {
        Area ma = parser.getMergedArea(ncNew.getRow(), (short) ncNew.getCol());
        Area newArea = new Area();
        newArea.setBeginCol( (short) (ma.getBeginCol() - oldCol + newCol <
                                      validArea.startCol ? validArea.startCol :
                                      ma.getBeginCol() - oldCol + newCol));
        newArea.setBeginRow(ma.getBeginRow() - oldRow + newRow <
                            validArea.startRow ? validArea.startRow :
                            ma.getBeginRow() - oldRow + newRow);
        newArea.setEndCol( (short) (ma.getEndCol() - oldCol + newCol >
                                    validArea.endCol ? validArea.endCol :
                                    ma.getEndCol() - oldCol + newCol));
        newArea.setEndRow(ma.getEndRow() - oldRow + newRow > validArea.endRow ?
                          validArea.endRow :
                          ma.getEndRow() - oldRow + newRow);

        ncNew.setRowMergedCount(newArea.getEndRow() - newArea.getBeginRow() +
                                1);
        ncNew.setColMergedCount( (short) (newArea.getEndCol() -
                                          newArea.getBeginCol() + 1));
      }
      // Recording the clone lets later visits of the same source cell reuse it.
      cells.put(nc, ncNew);
    } else {
      // Repeat visit: the same clone object is placed at this position too. Its merge counts are
      // set from the offset between this position and the clone's stored row and column, and then
      // that row and column are reset to the source cell's.
      ncNew = (CalcNormalCell) cells.get(nc);
      newCs.setCell(newRow, newCol, ncNew);
      //注意坐标的变换
      ncNew.setColMergedCount( (short) (newCol - ncNew.getCol()));
      ncNew.setRowMergedCount(newRow - ncNew.getRow());

      //NCell的行列表示原来的位置
      ncNew.setRow(nc.getRow());
      ncNew.setCol(nc.getCol());
    }
  }

  private IntArrayList getHeadCols(int col) {
    // Walks left from col and collects each column whose level is below the lowest level seen so
    // far and below the vertical head level. col itself never qualifies.
    int level = cellSet.getColCell(col).getLevel();
    IntArrayList v = null;
    for (int c = col; c >= 1; c--) {
      int temp = cellSet.getColCell(c).getLevel();
      if (temp < level && temp < printSetup.getVerticalHeadLevel()) {
        if (v == null) {
          v = new IntArrayList();
        }
        v.addInt(c);
        level = temp;
      }
    }

    // The list returns null when empty; otherwise it is reversed into ascending column order.
    // Example: levels 0, 1, 2, 2 for columns 1..4, a limit of 2 and col 4 give [1,2].
    if ( (v == null) || v.isEmpty()) {
      return null;
    } else {
      IntArrayList reversed = new IntArrayList();
      for (int i = v.size() - 1; i >= 0; i--) {
        reversed.addInt(v.getInt(i));
      }
      return reversed;
    }
  }

  private IntArrayList getHeadRows(int row) {
    int level = cellSet.getCalcRowCell(row).getLevel();
    IntArrayList v = null;
    // Same walk over rows, using the horizontal head level and stopping at the first row after the
    // page header.
    for (int r = row; r >= (printSetup.getPageHeader() + 1); r--) {
      int temp = cellSet.getCalcRowCell(r).getLevel();
      if (temp < level && temp < printSetup.getHorizonHeadLevel()) {
        if (v == null) {
          v = new IntArrayList();
        }
        v.addInt(r);
        level = temp;
      }
    }

    if ( (v == null) || v.isEmpty()) {
      return null;
    } else {
      IntArrayList reversed = new IntArrayList();
      for (int i = v.size() - 1; i >= 0; i--) {
        reversed.addInt(v.getInt(i));
      }
      return reversed;
    }
  }

}
