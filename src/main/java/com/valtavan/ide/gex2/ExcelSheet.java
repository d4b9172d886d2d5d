/*
 * Converts one HSSF worksheet into a CalcCellSet and can serialize that cell set to a file. The
 * constructor sizes the cell set from the sheet's last row and widest row, copies row heights,
 * column widths and hidden flags, and records the merged regions. toCalcCellSet then fills each
 * cell's value or expression, number format, alignment, font, borders and background, and applies
 * the recorded merge spans. save writes whatever calcCellSet holds at that moment, so cell
 * contents appear in the file only if toCalcCellSet ran first. A sheet found empty by the
 * constructor leaves calcCellSet and parser null; save then writes nothing and toCalcCellSet
 * returns null.
 */
package com.valtavan.ide.gex2;

import com.valtavan.cellset.CellStyle;
import com.valtavan.cellset.datacalc.CalcCellSet;
import com.valtavan.cellset.datacalc.CalcNormalCell;
import com.valtavan.cellset.datacalc.ColCell;
import com.valtavan.cellset.datacalc.RowCell;
import com.valtavan.common.StringUtils;
import com.valtavan.dm.print.PrintSetupCalc;
import com.valtavan.excel.ExcelColor;
import com.valtavan.ide.gex2.control.CellSetParser;

import java.awt.Color;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFHyperlink;
import org.apache.poi.hssf.usermodel.HSSFPrintSetup;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.Region;

public class ExcelSheet {
  /**
   * Target grid, indexed from 1 for rows and columns while POI indexes from 0, hence the constant
   * i - 1 offsets below.
   */
  private CalcCellSet calcCellSet;
  private HSSFWorkbook workbook;
  private HSSFSheet workSheet;
  private CellSetParser parser;
  /**
   * Captured in the constructor but applied only by setMergedCounts, after every cell has been
   * filled.
   */
  private Region []mergedRegions;
  /**
   * Indexed by each cell style's font index, so the array must cover every font index the sheet's
   * styles use.
   */
  private HSSFFont []fonts;
  private boolean emptySheet;
  /**
   * When true, formula cells keep their formula text as the expression instead of the cached
   * result.
   */
  private boolean formulaAsExp=false;

  public ExcelSheet(HSSFWorkbook wb, HSSFSheet sheet, HSSFFont []fonts) {
    workbook = wb;
    workSheet = sheet;
    this.fonts = fonts;

    // getLastRowNum is a 0-based index, so adding 1 gives the row count; a sheet with no rows also
    // gives 1, which is why the empty test also needs cols == 0.
    int rows = sheet.getLastRowNum()+1;
    int cols = getLastCol(sheet);
    if(rows==1 && cols==0){
      emptySheet=true;
      return;
    }

    calcCellSet = new CalcCellSet(rows, cols);
    parser = new CellSetParser(calcCellSet);

    for (int i = 1; i <= rows; ++i) {
      HSSFRow r = sheet.getRow(i - 1);
      if (r != null) {
        float h = r.getHeight();
        // Raw row height divided by 19.62; for example 300 becomes about 15.29. Rows POI returns
        // as null keep the cell set's default height.
        h = h/19.62f;

        if(r.getZeroHeight()){
          calcCellSet.getRowCell(i).setVisible(false);
        }

        calcCellSet.getRowCell(i).setHeight(h);
      }
    }

    for (int i = 1; i <= cols; ++i) {
      float w = sheet.getColumnWidth( (short) (i - 1)) ;
      // A raw width of 8 is replaced by 256*9 = 2304 before scaling, which gives 2304 / 42.74 ≈
      // 53.9.
      if (w == 8.0f)w=256*9;
      w=w/42.74f;

      if(sheet.isColumnHidden((short) (i - 1))){
        calcCellSet.getColCell( (short) i).setVisible(false);
      }
      calcCellSet.getColCell( (short) i).setWidth(w);
    }

    mergedRegions=new Region[sheet.getNumMergedRegions()];
    for(int i=0;i<mergedRegions.length;i++){
      mergedRegions[i]=sheet.getMergedRegionAt(i);
    }

  }

  /**
   * Pairs a format type byte with a format string; findTypeIndex searches a list of these.
   */
  class TypeDefine{
    byte type;
    String format;

    public TypeDefine(byte type, String format) {
      this.type = type;
      this.format = format;
    }

    public String getFormat() {
      return format;
    }

    public byte getType() {
      return type;
    }
  }

  // 0: date, 1: time, 2: date and time
  private int getDateType(short format){
    // Codes listed here and the range 0xc9 to 0xd3 give 1, 0x16 gives 2, and any other code falls
    // through to 0.
    switch(format){
    case 0x12:
    case 0x13:
    case 0x14:
    case 0x15:
    case 0x20:
    case 0x21:
    case 0x2d:
    case 0x2e:
    case 0x2f:
    case 0x37:
    case 0x38:
      return 1;

    case 0x16:
      return 2;

    default:
      if(format>=0xc9 && format<=0xd3)
        return 1;
    }

    return 0;
  }



  /**
   * Builds a data format from the workbook on each call and looks up the text of the cell style's
   * format index.
   */
  private String getCellFormat(HSSFCell cell){
    HSSFDataFormat df=workbook.createDataFormat();
    return df.getFormat(cell.getCellStyle().getDataFormat());
  }

  /**
   * Returns the largest getLastCellNum over all non-null rows, or 0 when no row has cells.
   */
  static int getLastCol(HSSFSheet sheet) {
    int col = 0;
    int rows = sheet.getLastRowNum();
    for (int i = 0; i <= rows; ++i) {
      HSSFRow r = sheet.getRow(i);
      if (r != null) {
        int n = r.getLastCellNum();
        if (n > col) {
          col = n;
        }
      }
    }
    return col;
  }

  /**
   * Returns the position of the first entry whose type and format both match, or -1 when the
   * format fails StringUtils.isValidString or nothing matches.
   */
  private byte findTypeIndex(ArrayList typeFormatList,byte formatType,String format){
    if(!StringUtils.isValidString(format)){
      return (byte) -1;
    }

    for(int i=0;i<typeFormatList.size();i++){
      TypeDefine tf=(TypeDefine) typeFormatList.get(i);
      if(tf.getType()==formatType &&
         format.equals(tf.getFormat()))
        return (byte) i;
    }

    return (byte) -1;
  }

  /**
   * The FileOutputStream is closed in the finally block, so the file handle is released even if
   * writeObject throws.
   */
  public void save(String raqFile)throws Exception{
	if(emptySheet)return;

	FileOutputStream fos=new FileOutputStream(raqFile);
	try{
	  ObjectOutputStream oos=new ObjectOutputStream(fos);
	  oos.writeObject(calcCellSet);
	  oos.close();
	}finally{
	  fos.close();
	}
  }

  /**
   * location follows the calls in toCalcCellSet: 1 top, 2 bottom, 3 left, 4 right. Each Excel
   * border code maps to a style byte and a width, for example BORDER_MEDIUM gives style 3 and
   * width 1.5.
   */
  private void setBorder(short border,short color,int row,short col,int location){
	  byte bs=0;
	  float bw=0.75f;

      // BORDER_NONE returns before any style is fetched, so that edge is left untouched. Codes
      // not listed keep style 0 and width 0.75.
      switch(border){
      case HSSFCellStyle.BORDER_NONE:
        bs = 0;
        return;
      case HSSFCellStyle.BORDER_THIN:
        bs = 3;
        bw=1;
        break;
      case HSSFCellStyle.BORDER_MEDIUM:
        bs = 3;
        bw=1.5f;
        break;
      case HSSFCellStyle.BORDER_DASHED:
        bs = 2;
        break;
      case HSSFCellStyle.BORDER_DOTTED:
        bs = 3;
        break;
      case HSSFCellStyle.BORDER_THICK:
        bs = 3;
        bw=2.0f;
        break;
      case HSSFCellStyle.BORDER_DOUBLE:
        bs=4;
        break;
      case HSSFCellStyle.BORDER_HAIR:
      case HSSFCellStyle.BORDER_DASH_DOT:
      case HSSFCellStyle.BORDER_DASH_DOT_DOT:
        bs=1;
        break;
      case HSSFCellStyle.BORDER_MEDIUM_DASHED:
        bs=2;
        bw=1.5f;
        break;
      case HSSFCellStyle.BORDER_MEDIUM_DASH_DOT:
      case HSSFCellStyle.BORDER_MEDIUM_DASH_DOT_DOT:
      case HSSFCellStyle.BORDER_SLANTED_DASH_DOT:
        bs=1;
        bw=1.5f;
        break;
      }

      // Each edge is written through a style taken from the source cell at (row, col); an unknown
      // location changes nothing.
      CalcNormalCell cell=calcCellSet.getCalcCell(row,col);
      CellStyle cp=cell.getSourceCell().createCellStyleFormCell();

      switch(location){
      case 1:
        cp.setTBStyle(bs);
        cp.setTBWidth(bw);
        cp.setTBColor(ExcelColor.getColorInReport(color,java.awt.Color.black));
        break;
      case 2:
        cp.setBBStyle(bs);
        cp.setBBWidth(bw);
        cp.setBBColor(ExcelColor.getColorInReport(color,java.awt.Color.black));
        break;
      case 3:
        cp.setLBStyle(bs);
        cp.setLBWidth(bw);
        cp.setLBColor(ExcelColor.getColorInReport(color,java.awt.Color.black));
        break;
      case 4:
        cp.setRBStyle(bs);
        cp.setRBWidth(bw);
        cp.setRBColor(ExcelColor.getColorInReport(color,java.awt.Color.black));

      }
  }

  public void setFormulaAsExp(boolean b){
    formulaAsExp=b;
  }

  /**
   * Sets spans on the top-left cell of each region, converting to 1-based indexes; a region over
   * rows 2..4 and columns 1..2 (0-based) marks cell (3, 2) with 3 rows and 2 columns.
   */
  private void setMergedCounts(){
    for(int i=0;i<mergedRegions.length;i++){
      int row1=mergedRegions[i].getRowFrom()+1;
      int row2=mergedRegions[i].getRowTo()+1;

      short col1=(short)(mergedRegions[i].getColumnFrom()+1);
      short col2=(short)(mergedRegions[i].getColumnTo()+1);

      CalcNormalCell cell=parser.getCell(row1,col1);

      cell.setRowMergedCount(row2-row1+1);
      cell.setColMergedCount(col2-col1+1);
    }

  }



  public CalcCellSet toCalcCellSet(){
	// Needs the parser and merged regions built by the constructor, which an empty sheet never
	// gets, hence the early null return.
	if(emptySheet)return null;
    HSSFDataFormat dataFormat=workbook.createDataFormat();

    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    // Up to 18 fraction digits, so stored doubles keep their precision without scientific
    // notation.
    DecimalFormat df=new DecimalFormat("#.##################");


    // Caches per font name whether the font can display the sample character: "1" yes, "0" no, so
    // each java.awt.Font is built at most once per call.
    HashMap transFont=new HashMap();
    for (int row = 1; row <= calcCellSet.getRowCount(); ++row) {
      HSSFRow r = workSheet.getRow(row - 1);
      if (r != null) {
        for (short col = 1; col <= calcCellSet.getColCount(); ++col) {
          HSSFCell cell = r.getCell( (short) (col - 1));
          if (cell != null) {

            int type = cell.getCellType();
            CalcNormalCell icell = parser.getCell(row, col);
            CellStyle cp = icell.getSourceCell().createCellStyleFormCell();

            String exp = "";
            // exp stays empty for text cells and null after a failed formula read, and then is
            // never written as an expression.
            byte formatType=6;
            String sformat;

            switch (type) {
              case HSSFCell.CELL_TYPE_NUMERIC:
                double d = cell.getNumericCellValue();
                if(HSSFDateUtil.isCellDateFormatted(cell)){
                  Date dd = HSSFDateUtil.getJavaDate(d);

                  // Only date-formatted numbers reach here; the format code picks date, time or
                  // date-and-time output.
                  int dateType=getDateType(cell.getCellStyle().getDataFormat());

                  if(dateType==0){
                    exp = sdf.format(dd);
                    formatType=8;
                  }else if(dateType==1){
                    exp=new SimpleDateFormat("HH:mm:ss").format(dd);
                    formatType=9;
                  }else if(dateType==2){
                    exp=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(dd);
                    formatType=10;
                  }


                }else{
                  exp = df.format(d);

                  // drop a fraction made only of zeros
                  int pos = exp.indexOf(".");
                  // Example: "5.000" has only zeros after the point and becomes "5"; "5.010" stops
                  // at the 1 and is kept.
                  if (pos >= 0) {
                    boolean allZero = true;
                    pos++;
                    for (; pos<exp.length(); pos++) {
                     if (exp.charAt(pos)!='0') {
                       allZero = false;
                       break;
                     }
                   }

                   if (allZero) {
                     exp = exp.substring(0, exp.indexOf("."));
                   }
                  }
                }

                // General, text, @ and blank formats are ignored; the rest is trimmed and cut at
                // the first underscore after position 0, so "#,##0_ " becomes "#,##0".
                sformat=getCellFormat(cell);
                if(sformat!=null
                   && sformat.trim().length()>0
                   && (!sformat.equalsIgnoreCase("General"))
                   && (!sformat.equalsIgnoreCase("text"))
                   && (!sformat.equalsIgnoreCase("@"))){
                  sformat=sformat.trim();
                  int _pos=sformat.indexOf("_");
                  if(_pos>0)
                    sformat=sformat.substring(0,_pos);

                  icell.setFormat(sformat);
                }

                break;

              case HSSFCell.CELL_TYPE_STRING:
                // Text is the cell's value, not an expression to calculate.
                icell.setValue(cell.getStringCellValue());
                break;

              case HSSFCell.CELL_TYPE_FORMULA:
                if(formulaAsExp){
                  exp=cell.getCellFormula();
                  // The break skips both the cached value and the number format, so formula cells
                  // in this mode get no format.
                  break;
                }

                exp = null;
                try{
                  // The cached result is formatted without the zero-fraction trimming used for
                  // plain numbers. If reading it as a number throws, exp stays null.
                  exp = df.format(cell.getNumericCellValue());
                }catch(Exception fex){
                  // A cached text result becomes the cell's value.
                  try{
                    icell.setValue(cell.getStringCellValue());
                  }catch(Exception sex){
                  }
                }

                sformat=getCellFormat(cell);
                if(sformat!=null
                   && sformat.trim().length()>0
                   && (!sformat.equalsIgnoreCase("General"))
                   && (!sformat.equalsIgnoreCase("text"))
                   && (!sformat.equalsIgnoreCase("@"))){
                  sformat=sformat.trim();
                  int _pos=sformat.indexOf("_");
                  if(_pos>0)
                    sformat=sformat.substring(0,_pos);

                  icell.setFormat(sformat);
                }

            }
            // Written only when StringUtils.isValidString accepts it, so an empty or null exp
            // leaves the cell's expression unset.
            if (StringUtils.isValidString(exp)) {
              icell.setExpString(exp);
            }


            HSSFCellStyle style = cell.getCellStyle();
            // 0 is the default, 1 centre and 2 right; any other Excel alignment keeps 0.
            byte align=(byte)0;
            short excelAlign=style.getAlignment();
            if (excelAlign == HSSFCellStyle.ALIGN_CENTER) {
              align = 1;
            }
            else if (excelAlign == HSSFCellStyle.ALIGN_RIGHT) {
              align = 2;
            }
            else if (excelAlign == HSSFCellStyle.ALIGN_GENERAL) {
              // numbers and dates are right aligned by default
              try {
                // For general alignment a value that parses as a double is right aligned;
                // otherwise a date-formatted cell is, and any exception leaves align at 0.
                Double.parseDouble(exp);
                align = 2;
              }
              catch (Exception e) {
                try {
                  if(HSSFDateUtil.isCellDateFormatted(cell)){
                    align=2;
                  }
                 }catch(Exception e2){
                 }
              }
            }
            cp.setHAlign(align);

            // 1 is the default for any Excel vertical alignment other than top (0) or bottom (2).
            byte valign=(byte)1;
            short excelValign = style.getVerticalAlignment();
            if (excelValign == HSSFCellStyle.VERTICAL_TOP) {
              valign = 0;
            }
            else if (excelValign == HSSFCellStyle.VERTICAL_BOTTOM) {
              valign = 2;
            }
            cp.setVAlign(valign);

            if(style.getWrapText()){
            }
            HSSFFont font=fonts[style.getFontIndex()];
            String fontName = font.getFontName();
            // fonts that cannot display Chinese text fall back to Dialog
            String canDisp=(String)transFont.get(fontName);
            if(canDisp==null){
              java.awt.Font _font=new java.awt.Font(fontName,java.awt.Font.PLAIN,12);
              if(_font.canDisplay('汉')){
                transFont.put(fontName, "1");
              }else{
                transFont.put(fontName, "0");
                fontName="Dialog";
              }
            }else{
              if("0".equals(canDisp)){
                fontName="Dialog";
              }
            }
            cp.setFontName(fontName);
            int fontSize=font.getFontHeightInPoints();
            cp.setFontSize((short)fontSize);

            cp.setForeColor(ExcelColor.getColorInReport(font.getColor(), (java.awt.Color.black)));
            // Bold and underline are only ever set true here; a plain font leaves the style's
            // existing values.
            if(font.getBoldweight()==HSSFFont.BOLDWEIGHT_BOLD)
	          cp.setBold(true);
            cp.setItalic(font.getItalic());
            if(font.getUnderline() != HSSFFont.U_NONE)
	          cp.setUnderline(true);


            // Each edge goes through setBorder with its location code, after cp is already taken
            // from the cell.
            setBorder(style.getBorderTop(),style.getTopBorderColor(),row,col,1);
            setBorder(style.getBorderBottom(),style.getBottomBorderColor(),row,col,2);
            setBorder(style.getBorderLeft(),style.getLeftBorderColor(),row,col,3);
            setBorder(style.getBorderRight(),style.getRightBorderColor(),row,col,4);

            cp.setBackColor(ExcelColor.getBackColor(workbook,style,Color.WHITE));
            HSSFHyperlink hlink = cell.getHyperlink();
            if(hlink!=null)
            {
              String link=hlink.getAddress();
            }


          }
        }
      }
    }

    // Must run after the cell loop so the merge spans land on cells that already hold their
    // contents.
    setMergedCounts();

    PrintSetupCalc ps=null;

    HSSFPrintSetup hps=workSheet.getPrintSetup();

    if(ps==null){
      ps=new PrintSetupCalc();
    }
    ps.setPaper(hps.getPaperSize());
    // Landscape gives orientation 0 and portrait 1. Margins below scale by 25.4, for example 0.75
    // becomes 19.05.
    if(hps.getLandscape()){
      ps.setOrientation((byte)0);
    }else{
      ps.setOrientation((byte)1);
    }

    // margins are in inches, converted to millimetres
    ps.setLeftMargin((float)(workSheet.getMargin(HSSFSheet.LeftMargin)*25.4));
    ps.setRightMargin((float)(workSheet.getMargin(HSSFSheet.RightMargin)*25.4));
    ps.setTopMargin((float)(workSheet.getMargin(HSSFSheet.TopMargin)*25.4));
    ps.setBottomMargin((float)(workSheet.getMargin(HSSFSheet.BottomMargin)*25.4));

	return calcCellSet;
  }

}
