/*
 * Builds an Excel (HSSF) workbook from calculated cell sets. Each export queues a cell set through
 * addSheet, together with a Format snapshot of the export flags and a sheet name, so cellSets,
 * formats and sheetNames stay index-aligned; nothing is written to the workbook at that point.
 * saveTo(OutputStream) calls writeWorkbook. For each queued entry it creates a sheet, copies that
 * entry's flags into the instance fields read by writeSheet and isMergeAnchor, lays out the grid,
 * and sets the print area from the last row and column writeSheet returns. Sheet names are then
 * reapplied and the workbook is written to the stream.
 */
package com.valtavan.ide.gex2;

import com.valtavan.cellset.datacalc.CalcCellSet;
import com.valtavan.cellset.datacalc.CalcNormalCell;
import com.valtavan.common.Area;
import com.valtavan.common.Logger;
import com.valtavan.common.MessageManager;
import com.valtavan.dm.Context;
import com.valtavan.dm.print.PrintSetupCalc;
import com.valtavan.excel.ExcelColor;
import com.valtavan.excel.ExcelPalette;
import com.valtavan.ide.gex2.control.CellSetParser;
import com.valtavan.ide.gex2.resources.IdeGexMessage;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFComment;
import org.apache.poi.hssf.usermodel.HSSFHyperlink;
import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFPrintSetup;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.Region;

/**
 * <p>Title: ExcelGex</p>
 * <p>Description: Excel导出类<p>
 */
public class ExcelGex {
  /**
   * Queued cell sets, one per future sheet, at the same index as their entries in formats and
   * sheetNames.
   */
  private ArrayList cellSets = new ArrayList();
  /**
   * Write-protection password, applied by writeWorkbook only when it is non-blank after trimming.
   */
  private String filePassword;
  private int initialValue;
  private ArrayList extraList;

  private boolean exportHiddenRow; //是否输出隐藏行
  private boolean exportHiddenCol; //是否输出隐藏列
  private boolean exportHyperlink; //是否输出超连接
  /**
   * Zoom percentage read by writeSheet at save time; a negative value selects a 3:4 zoom instead
   * of ratio/100.
   */
  private int dispRatio; //显示比例	
  private final int maxRow = (1 << 16) - 1; //单sheet的最大行数
  private boolean formulaExported = false;
  private Locale locale = Locale.CHINESE; //excel 导出本地化
  /**
   * 与工作簿关联的消息管理器
   */
  private MessageManager messages = IdeGexMessage.get();
  /**
   * 当前 Excel 导出的工作簿
   */
  private HSSFWorkbook workbook = null;

  //内部类定义开始--------------------------------------------

  /**
   * <p>Title: Format</p>
   * <p>Description: Excel格式</p>
   */
  private class Format {
    private boolean formulaExported = false; //输出公式
    private boolean exportHiddenRow = true; //输出隐藏行
    private boolean exportHiddenCol = true; //输出隐藏列
    private boolean exportHyperlink = true; //输出超连接
    private boolean fullPaged = false; //满页输出

    /**
     * Parameters are in the order row, column, formula, URL, full-page, matching the call in
     * addSheet.
     */
    private Format(boolean row, boolean col, boolean exp, boolean exportURL,boolean fullPaged) {
      this.exportHiddenRow = row;
      this.exportHiddenCol = col;
      this.formulaExported = exp;
      this.fullPaged = fullPaged;
    }

    /**
     * Keeps the field defaults: formulas off, hidden rows, hidden columns and hyperlinks on, not
     * full-paged.
     */
    private Format() {

    }
  }

  public static final float TRANS_CONSTANT_COL = 42.74f; //标准100dpi下尺寸转换常量
  public static final float TRANS_CONSTANT_ROW = 19.62f; //标准100dpi下尺寸转换常量
  private static int counter = 0; //Excel导出次数，避免输出文件覆盖

  private ArrayList sheetNames; //导出sheet页名称列表
  private ArrayList formats; //导出excel页格式
  private boolean fullPaged = false; //满页输出

  /**
   * Every instance starts with hidden rows, columns and hyperlinks exported, formulas off and 100
   * percent zoom; the workbook exists from construction, but sheets are only created when saveTo
   * runs.
   */
  public ExcelGex() {
    sheetNames = new ArrayList();
    formats = new ArrayList();
    extraList = new ArrayList();
    initialValue = 1;
    exportHiddenRow = true;
    exportHiddenCol = true;
    exportHyperlink = true;
    fullPaged = false;
    dispRatio = 100;
    formulaExported = false;
    locale = Locale.CHINESE;
    messages = IdeGexMessage.get();
    workbook = new HSSFWorkbook();
  }

  //网格转换为excel兼容坐标
  private int[] writeSheet(HSSFSheet sheet, CalcCellSet cellset, ArrayList fonts,
                           ArrayList styles, int firstRow, short firstCol,
                           Hashtable formats, ExcelPalette palette) {
    // Parser rows and columns are 1-based; colCount is one past the last column, so the loops
    // below run col = 1 up to getColCount().
    CellSetParser parser = new CellSetParser(cellset);
    int rowCount = parser.getRowCount();
    int colCount = parser.getColCount() + 1;

    // 跳过页眉、页脚
    int startRow = 1;
    int endRow = rowCount;
    Area pageHeader = parser.getPageHeader();
    Area pageFooter = parser.getPageFooter();
    // For example, a header ending at row 2 and a footer starting at row 30 leave only rows 3 to
    // 29 to be written.
    if (pageHeader != null) {
      startRow = pageHeader.getEndRow() + 1;
    }
    if (pageFooter != null) {
      endRow = pageFooter.getBeginRow() - 1;
    }


    HSSFPatriarch patriarch = null;
    //列宽信息
    short currCol = firstCol;
    // currCol counts output columns, so dropped hidden columns shift later ones left; each kept
    // column's width is the parser width times TRANS_CONSTANT_COL rounded up, e.g. 2.0 gives
    // ceil(85.48) = 86.
    for (short col = 1; col < colCount; col++) {
      short colWidth = (short) Math.ceil(parser.getColWidth(col) * TRANS_CONSTANT_COL);
      if (!parser.isColVisible(col)) {
        if (!exportHiddenCol && !formulaExported) {
          continue;
        }
        // A hidden column that is kept in the output stays hidden in Excel but still gets its
        // width.
        sheet.setColumnHidden(currCol, true);
      }
      sheet.setColumnWidth(currCol++, colWidth);
    }

    // currRow likewise counts only emitted rows, starting at firstRow.
    int currRow = firstRow;
    Context context = new Context();
    // Row height is the parser height times TRANS_CONSTANT_ROW rounded up, e.g. 20 gives
    // ceil(392.4) = 393.
    for (int row = startRow; row <= endRow; row++) {
      //设置行高
      short rowHeight = (short) Math.ceil(parser.getRowHeight(row) * TRANS_CONSTANT_ROW);
      HSSFRow hssfRow = null;
      //需要隐藏行
      if (!parser.isRowVisible(row)) {
        //若不需要输出隐藏内容，且不是输出公式和模板时，隐藏内容将被跳过
        if (!exportHiddenRow && !formulaExported) {
          continue;
        }
        // A kept hidden row takes an output index but gets zero height, so later rows stay aligned
        // with the source.
        hssfRow = sheet.createRow(currRow); //!!!注意excel是0开始
        //不输出内容的隐藏行
        hssfRow.setZeroHeight(true);
      }
      if (hssfRow == null)
        hssfRow = sheet.createRow(currRow);
      hssfRow.setHeight(rowHeight);
      currCol = firstCol;
      // This loop must drop exactly the columns the width loop dropped, so that each cell lands in
      // the column that got its width.
      for (int col = 1; col < colCount; col++) {
        if (!parser.isColVisible(col) && !exportHiddenCol &&
            !formulaExported) {
          continue;
        }
        // The cell is created before the merge check, so covered cells of a merge still exist,
        // stay empty and advance currCol.
        HSSFCell hssfCell = hssfRow.createCell(currCol);

        HSSFCellStyle excelStyle;
        CalcNormalCell ncell = cellset.getCell(row, col);


        excelStyle = null;

        if (excelStyle != null) hssfCell.setCellStyle(excelStyle);

        //设置合并单元格，进行文本的合并
        if (parser.isMerged(row, col)) {
          // Only the anchor cell chosen by isMergeAnchor, using the same visibility flags,
          // registers the region; the other cells of the merge get no text.
          if (!isMergeAnchor(parser, row, col, exportHiddenRow || formulaExported,
                             exportHiddenCol || formulaExported)) {
            //跳过非锚元素
            ++currCol;
            continue;
          }
          int colSpan = parser.getColSpan(row, col, exportHiddenCol || formulaExported);
          int rowSpan = parser.getRowSpan(row, col, exportHiddenRow || formulaExported);
          // Region takes first row, first column, last row and last column; a 1x1 span adds
          // nothing. E.g. an anchor at output (4,2) spanning 2 rows and 3 columns covers rows 4–5
          // and columns 2–4.
          if (colSpan > 1 || rowSpan > 1) {
            sheet.addMergedRegion(new Region(currRow, currCol,
                                             currRow + rowSpan - 1,
                                             (short) (currCol + colSpan - 1)));
          }
        }
        // Text is written only for existing cells, and in hidden rows only when formulas are
        // exported, so kept hidden rows otherwise stay blank.
        if (ncell != null && (parser.isRowVisible(row) || formulaExported)) {
          String tips = "";
          if (tips != null && tips.trim().length() > 0) {
            if (patriarch == null)
              patriarch = sheet.createDrawingPatriarch();
            HSSFComment comment = null;
            // The comment box is anchored past the grid, from column colCount and row rowCount+1
            // to one column and one row further.
            comment = patriarch.
                createComment(new HSSFClientAnchor( (short) 0, (short) 0,
                                                   (short) 1023, (short) 255,
                                                   (short) colCount,
                                                   rowCount + 1,
                                                   (short) (colCount + 1),
                                                   rowCount + 2));
            comment.setString(new HSSFRichTextString(tips));
            comment.setAuthor("report4");
            hssfCell.setCellComment(comment);
          }

          String hyperLink = "";

          // A link is attached only when the current sheet's flag allows it and the address is not
          // blank.
          if (exportHyperlink) {
            if (hyperLink != null && hyperLink.trim().length() > 0) {
              HSSFHyperlink hhlink = new HSSFHyperlink(HSSFHyperlink.
                  LINK_URL);
              hhlink.setAddress(hyperLink);
              hssfCell.setHyperlink(hhlink);
            }
          }

          // The displayed text is stored as a string cell, so values keep their on-screen form
          // instead of becoming numbers.
          String s = parser.getDispText(row, col);

          hssfCell.setCellValue(s);
          //设置文本格式

          hssfCell.setCellType(HSSFCell.CELL_TYPE_STRING);
        }
        ++currCol;
      }
      // On the first output row, one extra cell holding a single space is added just right of the
      // last written column.
      if (currRow == 0) {
        HSSFCell endCell = hssfRow.createCell(currCol);
        endCell.setCellValue(" ");
      }
      if (currRow == -1)
        break;
      ++currRow;
    }
    boolean seekRowHead = false, seekColHead = false;

    //split 信息
    int freezeRow = 0, freezeCol = 0; //固定窗口上角为（0,0）
    int frHidden = 0, fcHidden = 0;
    int pageHeadRow = 0;


    //设置显示比例
    if (dispRatio < 0) //特殊标识 -1，表示全页显示，用于打印输出
      sheet.setZoom(3, 4);
    else
      sheet.setZoom(dispRatio, 100);


    //打印设置
    HSSFPrintSetup hps = sheet.
                         getPrintSetup();

    // Print setup uses a horizontal resolution of 600, with paper size and orientation taken from
    // local values.
    hps.setHResolution( (short) 600);
    short paper = 9;
    short pageSize = paper;
    if (pageSize == 256) {
      pageSize = HSSFPrintSetup.A4_PAPERSIZE;
      //can not get Printer Setup !
      //there are no define selection of paper now!
      //write as a4.

      PrintSetupCalc ps = null; //write as a4

      if (ps != null) {
        pageSize = ps.getPaper();
      }
    }

    hps.setPaperSize(pageSize);

    // Orientation 0 selects landscape; any other value would select portrait.
    byte orientation = 0;
    if (orientation == 0)
      hps.setLandscape( true);
    else
      hps.setLandscape( false);

    // Returns the last written row and column indices. E.g. firstRow 0 and ten emitted rows leave
    // currRow at 10, so rowCols[0] is 9; the column comes from the last emitted row, or from the
    // width loop if no row was emitted.
    int[] rowCols = new int[2];
    rowCols[0] = currRow - 1;
    rowCols[1] = currCol - 1;
    return rowCols;
  }

  /**
   * Runs only at save time, so formulaExported and dispRatio are read as they stand then, while
   * the hidden-row, hidden-column, hyperlink and full-page flags come from each sheet's Format.
   */
  private void writeWorkbook(ExcelPalette palette) throws Exception {
    if (filePassword != null && filePassword.trim().length() > 0) {
      workbook.writeProtectWorkbook(filePassword.trim(), "");
    }

    // Font 0 gets the font name from the message resources and a size of 12 points.
    workbook.getFontAt((short) 0).setFontName(messages.getMessage("excelgex.font"));
    workbook.getFontAt((short) 0).setFontHeightInPoints((short) 12);

    // formatTable, fonts and styles are shared by all sheets of one write and handed to
    // writeSheet.
    Hashtable formatTable = new Hashtable();
    ArrayList fonts = new ArrayList();
    ArrayList styles = new ArrayList();
    int srcLen = cellSets.size();
    for (int i = 0; i < srcLen; ++i) {
      HSSFSheet sheet = workbook.createSheet( (String) sheetNames.get(i));
      CalcCellSet cellset = (CalcCellSet) cellSets.get(i);
      Format format = (Format) formats.get(i);
      // Copying the flags into fields is how writeSheet and isMergeAnchor see them; afterwards
      // they keep the last sheet's values.
      this.exportHiddenRow = format.exportHiddenRow;
      this.exportHiddenCol = format.exportHiddenCol;
      this.exportHyperlink = format.exportHyperlink;
      this.fullPaged = format.fullPaged;
      // Every sheet is laid out from row 0, column 0.
      int[] rowCols = writeSheet(sheet, cellset, fonts, styles, 0, (short) 0,
                                 formatTable, palette);
      // Pages print left to right; the print area then spans columns 0 to rowCols[1] and rows 0 to
      // rowCols[0] of sheet i, in setPrintArea's order of start column, end column, start row, end
      // row.
      sheet.getPrintSetup().setLeftToRight(true);

      //设置打印区域
      workbook.setPrintArea(i, 0, rowCols[1], 0, rowCols[0]);

    }

  }

  /**
   * Sets the same default font as writeWorkbook without creating any sheets.
   */
  public void createWorkbook() throws Exception {

    workbook.getFontAt((short) 0).setFontName(messages.getMessage("excelgex.font"));
    workbook.getFontAt((short) 0).setFontHeightInPoints((short) 12);
  }

  /**
   * Paints the rectangle between (x1,y1) and (x2,y2) in the given RGB color; 16777215 (0xFFFFFF)
   * is replaced by -1 before the Color is built, and drawing errors are printed to standard output
   * instead of thrown.
   */
  private void fillBackground(Graphics2D g, int bkColor, int x1, int y1,
                              int x2, int y2) {
    if (bkColor == 16777215)
      bkColor = -1;

    Color color = new Color(bkColor);

    try {
      g.setColor(color);

      g.fillRect(x1, y1, x2 - x1, y2 - y1);
    }
    catch (Exception e) {
      e.printStackTrace(System.out);
    }

  }

  //add one sheet

  private void addSheet(String sheetName, CalcCellSet gex) {
    // Each queued sheet gets hidden rows and columns suppressed and hyperlinks on, overwriting
    // these fields, while formulaExported is captured as currently set.
    this.exportHiddenCol = false;
    this.exportHiddenRow = false;
    this.exportHyperlink = true;
    this.fullPaged = false;
    PrintSetupCalc printSetup = null; //get from owner first;
    if (printSetup == null) {
      printSetup = new PrintSetupCalc();
    }
    Format format = new Format(exportHiddenRow, exportHiddenCol,
                               formulaExported, exportHyperlink, fullPaged);
    cellSets.add(gex);
    this.formats.add(format);
    // Names over 31 characters are cut to 28 followed by "...", so a 40-character name becomes
    // exactly 31 characters, and a warning is logged.
    if (sheetName != null && sheetName.length() > 31) { //超过 31个字符！
      sheetNames.add(sheetName.substring(0, 28) + "...");
      Logger.warn("Excel Sheet Name's length is out of range(32)!");
    }
    else {
      sheetNames.add(sheetName);
    }

  }

  public void export(CalcCellSet gex) {

    int c = cellSets.size();
    // Each call queues another sheet, named by its position.
    addSheet("Sheet" + (c + 1), gex);
  }

  /**
   * 转换Excel颜色函数。填补HSSFColor.getIndex不能用的问题。
   * @param color int
   * @return short
   */
  private short toExcelColor(int color, ExcelPalette palette) {
    // Maps an RGB int to a palette index through ExcelColor, using the palette built in saveTo.
    return ExcelColor.transColor(color, palette);
  }

  //属性获取与修改-----------------------------------------------------------------
  public int getDispRatio() {
    return dispRatio;
  }

  public String getFilePassword() {
    return filePassword;
  }

  //获取公式导出
  public boolean getFomulaExported() {
    return formulaExported;
  }

  //获取单元格计算结果

  private String dispText(CellSetParser style, CalcNormalCell nc) {
    // A missing cell gives an empty string, and so does any error thrown by the parser; a null
    // text from the parser is passed back as null.
    if (nc == null) //此时注意值应该为空
      return "";
    try {
      String text = style.getDispText(nc.getRow(),nc.getCol());

      if (text == null)
        return null;
      return text;
    }
    catch (Throwable t) {
    }
    return "";
  }

  /**
   * hiddenRow and hiddenCol are true when hidden rows or columns are being output. The anchor is
   * the top-left cell when both are true; otherwise it is the first visible row and/or column
   * inside the merged area.
   */
  private boolean isMergeAnchor(CellSetParser parser, int row, int col,
                                boolean hiddenRow, boolean hiddenCol) {
    if (!parser.isMerged(row, col)) {
      return false;
    }
    Area area = parser.getMergedArea(row, col);
    int r1 = area.getBeginRow();
    int c1 = area.getBeginCol();
    // Both kept: the anchor is the area's top-left cell.
    if (hiddenRow && hiddenCol) {
      return row == r1 && col == c1;
    }
    int r2 = area.getEndRow();
    int c2 = area.getEndCol();
    // Hidden rows kept, hidden columns dropped: the anchor is in the top row at the first visible
    // column, e.g. columns 2–4 with column 2 hidden gives (r1, 3).
    if (hiddenRow) { //行隐藏，需求列锚元素
      for (int c = c1; c <= c2; ++c) {
        if (parser.isColVisible(c)) {
          return (row == r1 && col == c);
        }
      }
      return false;
    }
    // Hidden columns kept, hidden rows dropped: the anchor is the first visible row in the
    // leftmost column.
    if (hiddenCol) { //列隐藏，需求行锚元素
      for (int r = r1; r <= r2; ++r) {
        if (parser.isRowVisible(r)) {
          return (row == r && col == c1);
        }
      }
      return false;
    }

    // Neither kept: the first visible row that has a visible column gives the anchor; an area with
    // nothing visible has none, so writeSheet leaves all of its cells empty.
    for (int r = r1; r <= r2; ++r) {
      if (parser.isRowVisible(r)) {
        for (int c = c1; c <= c2; ++c) {
          if (parser.isColVisible(c)) {
            return (row == r && col == c);
          }
        }
      }
    }
    return false;
  }

  public static void main(String[] args) throws Throwable {
    FileOutputStream out = null;
    boolean pageBroken = false;
  }

  //恢复默认的导出设置
  public void resetExport() {
    // Restores the formula and hidden-row/column defaults and clears the password; hyperlinks,
    // zoom and already queued sheets are left unchanged.
    formulaExported = false;
    exportHiddenRow = true;
    exportHiddenCol = true;
    filePassword = null;
  }

  /**
   * 导出 Excel 工作薄到指定文件中
   *
   * @param fileName String 文件名
   */
  public void saveTo(String fileName) {
    // The stream is closed even when writing fails; errors opening or closing the file are printed, not thrown.
    FileOutputStream fos = null;
    try {
      fos = new FileOutputStream(fileName);
      this.saveTo(fos);
    }
    catch (IOException ex) {
      ex.printStackTrace();
    } finally {
      if (fos != null) {
        try {
          fos.close();
        }
        catch (IOException ex1) {
          ex1.printStackTrace();
        }
      }
    }
  }
  /**
   * 导出 Excel 工作薄到输出流中
   *
   * @param fos OutputStream 输出流对象
   */
  public void saveTo(OutputStream fos) {
    // The palette wraps the workbook's custom palette and is passed down through writeWorkbook to
    // the color mapping.
    final HSSFPalette hssfPalette = workbook.getCustomPalette();
    ExcelPalette palette = new ExcelPalette(hssfPalette);
    try {
      // Failures while filling or writing are printed and then rethrown as unchecked exceptions.
      writeWorkbook(palette);
    }
    catch (Exception ex) {
      ex.printStackTrace();
      throw new RuntimeException(ex);
    }
    //如果输出的有sheet
    if (sheetNames != null && sheetNames.size() > 0) {
      // Names are set again by index once the sheets exist; the caller's stream is not closed
      // here.
      int iCount = sheetNames.size();

      for (int i = 0; i < iCount; i++) {
        String sheetName = (String) sheetNames.get(i);
        workbook.setSheetName(i, sheetName);
      }
    }
    // 输出 Excel 文件
    try {
      workbook.write(fos);

    }
    catch (Exception ex1) {
      ex1.printStackTrace();
      throw new RuntimeException(ex1);
    }
  }

  public void setDispRatio(int ratio) {
    this.dispRatio = ratio;
  }

  //设置文件密码，即工作簿的写保护密码
  public void setFilePassword(String password) {
    // After the first sheet is queued, calls are ignored and the earlier password stays.
    if (cellSets.size() < 1) //尚未导出前
      filePassword = password;
  }

  //设置公式输出
  public void setFomulaExported(boolean b) {
    formulaExported = b;
  }

  /**
   * 设置本地化
   *
   * @param loc Locale
   */
  public void setLocale(Locale loc) {
    this.locale = loc;
  }

  /**
   * 设置打印页边距,单位：毫米
   *
   * @param sheet HSSFSheet
   * @param location short
   * @param margin double
   */
  private void setMarginMm(HSSFSheet sheet, short location, double margin) {
    // Converts millimetres to inches at 25.4 mm per inch, so 20 mm becomes about 0.787.
    sheet.setMargin(location, margin / 25.4);
  }

}
