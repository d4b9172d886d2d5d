package com.valtavan.olap.model;

import com.valtavan.common.Area;
import com.valtavan.common.Logger;
import com.valtavan.excel.ExcelPalette;
import com.valtavan.excel.ExcelUtil;

import java.awt.Color;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.Region;

/**
 * Exports one CellSetEx to a workbook with a single sheet. The style lists, style table and
 * palette belong to this instance and are shared by every cell it writes.
 */
public class ExcelOLAP {
  private HashSet styleSet;
  private ArrayList styleCache;
  private Hashtable styleTable;
  private ArrayList sheetNames; 
  private ArrayList cellList;
  private ExcelPalette palette;
  private String password;
  private HSSFWorkbook workbook = new HSSFWorkbook();
  private CellSetEx cellSet = null;
  private ArrayList extraList;
  
  public ExcelOLAP(CellSetEx cse) {
    palette = new ExcelPalette(workbook.getCustomPalette()); 
    styleSet = new HashSet();
    styleCache = new ArrayList();
    cellList = new ArrayList();
    sheetNames = new ArrayList();
    styleTable = new Hashtable();
    extraList = new ArrayList();
    cellSet = cse;
  }

  /**
   * Writes the cell set into the sheet and returns the written row and column counts.
   * @param sheet
   * @throws Exception
   */
  private int[] writeSheet(HSSFSheet sheet)throws Exception {
    // Only an empty grid in both directions returns early. If just one count is zero, the sheet is
    // still built.
    if (cellSet.getRowCount() == 0  && cellSet.getColCount() == 0) return new int[]{0, 0};
    //column widths
    int w = 0;
    for (short j = 1; j <= cellSet.getColCount(); j++) {
      if(!cellSet.getColCell(j).isVisible())continue; //hidden columns get no width
      // Cell-set widths are scaled to Excel width units, so a width of 60 becomes 2564.
      sheet.setColumnWidth(w++, (int)(cellSet.getColCell(j).getWidth() * 42.74f));
    }
    ArrayList styles = new ArrayList();
    boolean isGroup = false;
    // Only cell (1,1) decides the layout. In a group report, row 0 holds the titles, so cell-set
    // row i lands on sheet row i.
    if(cellSet.getCubeCell(1, 1)instanceof GroupCell){
      isGroup = true;    //group report: first row holds the column titles
      HSSFRow row = sheet.createRow(0);
      // 392.4 truncates to 392, the same height that a row of height 20 gets below.
      row.setHeight(new Float(392.40002f).shortValue()); //row height
      int count = 0;
      for (short j = 1; j <= cellSet.getColCount(); j++) {
        if(!cellSet.getColCell(j).isVisible())continue; //hidden columns get no title
        short iCol = (short) (count);
        count++;
        HSSFCell cell = row.createCell(iCol);
        if(cellSet.getColCell(j) instanceof ColCellEx){
          String colName = cellSet.getColCell(j).getColName();
          // Only the first underscore splits the name, so "A_B_C" is shown as "B_C".
          if (colName.indexOf("_") >= 0) {
            colName = colName.substring(colName.indexOf("_") + 1); //drop the prefix up to the first underscore
          } 
          cell.setCellValue(colName);
        }
        
        // A new style and font are created for every visible title column. They are also added to
        // the list that fillCell passes to ExcelUtil.getStyle.
        HSSFCellStyle style = workbook.createCellStyle(); //title style
        style.setAlignment(HSSFCellStyle.ALIGN_CENTER); //alignment
        HSSFFont hssfFont = workbook.createFont(); //font
        short color = toColorIndex(new Color(220,220,220)); //title background color
        style.setFillPattern( HSSFCellStyle.SOLID_FOREGROUND); //fill pattern
        style.setFillForegroundColor(color); //foreground color  
        hssfFont.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD); //bold
        hssfFont.setCharSet( (byte) -122); //character set
        style.setFont(hssfFont);  
        style.setBorderLeft(HSSFCellStyle.BORDER_THIN);
        style.setBorderRight(HSSFCellStyle.BORDER_THIN);
        style.setLeftBorderColor(toColorIndex(new Color(200,200,200))); //title border colors
        style.setRightBorderColor(toColorIndex(new Color(200,200,200)));
        cell.setCellStyle( style);
        styles.add(style);
      }
    } 
    //build the Excel rows and cells
    for (int i = 1; i <= cellSet.getRowCount(); i++) {
      int iRow = i;
      if(!isGroup)iRow = i - 1;  //no title row: start at row 0
      HSSFRow row = sheet.createRow(iRow);
      // With a factor of 19.62, a row height of 20 gives 392.4, which is stored as 392.
      float h = cellSet.getRowCell(i).getHeight() * 19.62f;
      row.setHeight(new Float(h).shortValue());
        int count = 0;
        for (short j = 1; j <= cellSet.getColCount(); j++) {
          if(!cellSet.getColCell(j).isVisible())continue; //hidden columns are not written
          // Sheet columns count only visible columns, so hidden columns leave no gap.
          short iCol = (short) (count);
          count++;
          CubeCell cc = cellSet.getCubeCell(i, j);
          HSSFCell cell = row.createCell(iCol);
          
         //merged cells
          if(cc.isMerged()){
            Area ma = cc.getMergedArea();
            if(i==ma.getBeginRow() && j==ma.getBeginCol()){  //the merge is registered at the top-left cell
              // Cell-set indices start at 1 and sheet indices at 0. In a group report the rows
              // need no shift because of the title row, so merged rows 2 to 3 stay 2 to 3.
              // Otherwise they become 1 to 2.
              Region region = new Region(iRow, iCol, isGroup?ma.getEndRow():ma.getEndRow()-1, (short)(iCol + visibleCols(j + 1, ma.getEndCol())));
              sheet.addMergedRegion(region);
            }
          }
          fillCell(cc, cell, styles);
        }
    }
    // The cell-set row count and the count of written (visible) columns.
    return new int[]{cellSet.getRowCount(), w};
  }
  
  private void buildSheet(HSSFPalette palette)throws Exception {
    if (password!=null && password.trim().length() > 0 ) {
      // A password that is null, empty or only whitespace leaves the file unprotected.
      workbook.writeProtectWorkbook(password.trim(), ""); //file password
    }
    // Sets the workbook default font name, at size 12.
    workbook.getFontAt((short) 0).setFontName("\u5b8b\u4f53");
    workbook.getFontAt((short) 0).setFontHeightInPoints((short) 12);
    HSSFSheet  sheet;
    sheet = workbook.createSheet("Sheet1");
    int[] rowCol = writeSheet(sheet);
    // The print area is set on sheet 0, from row and column 0 up to the last written column
    // and row.
    workbook.setPrintArea(0 , 0, Math.max(rowCol[1] - 1, 0),  0, sheet.getLastRowNum());
  }

  private short toColorIndex(Color c){
    return palette.addColor2Map(c.getRGB());
  }

  // visible columns from column from to column to
  private int visibleCols(int from, int to) {
    int n = 0;
    for (int k = from; k <= to; k++) {
      if (cellSet.getColCell(k).isVisible()) n++;
    }
    return n;
  }

  public static void main(String[] args) {
    
  }
  /**
   * A failure while building or writing is printed and rethrown to the caller. Sheet names are
   * applied after the sheet exists.
   */
  public void saveTo(OutputStream os) {
    HSSFPalette hssfP = workbook.getCustomPalette();
    try {
      buildSheet(hssfP);
    }
    catch (Exception e) {
      e.printStackTrace();
      throw new RuntimeException(e);
    }
    if(sheetNames != null  && sheetNames.size()>0){
      int iCount = sheetNames.size();
      for(int i=0;i<iCount;i++){
        String sheetName =(String)sheetNames.get(i);
        // Names longer than 32 characters keep their last 32, so a 40-character name loses its
        // first 8.
        if(sheetName != null && sheetName.length()>32){
          Logger.warn("Excel Sheet Name's length is out of range(32)!");
          sheetName =  sheetName.substring(sheetName.length()-32);
        }
        workbook.setSheetName(i,sheetName);
      }

    }
    try {
      workbook.write(os);
    }
    catch (Exception e) {
      e.printStackTrace();
      throw new RuntimeException(e);
    }
  }

  /**
   * Numbers are written as doubles, and dates and calendars as native values. Anything else,
   * including null, is written as the display text. The style always comes from ExcelUtil.
   */
  private void fillCell(CubeCell cc, HSSFCell hc, ArrayList styles)throws Exception {
    Object v = cc.getValue();
    if(v instanceof Number) hc.setCellValue(((Number)v).doubleValue());
    else if(v instanceof Boolean) hc.setCellValue(((Boolean)v).booleanValue());
    else if(v instanceof Date) hc.setCellValue((Date)v);
    else if(v instanceof Calendar) hc.setCellValue((Calendar)v);
    else hc.setCellValue(new HSSFRichTextString(cc.getDispText()));
    hc.setCellStyle(ExcelUtil.getStyle(cc, workbook, styleCache, styles, styleTable, palette, false, cc.getDispText(), cc.getFormat()));
  }
}
