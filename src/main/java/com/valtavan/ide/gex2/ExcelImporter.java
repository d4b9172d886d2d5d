/*
 * Reads an HSSF workbook and turns its sheets into calculated cell sets or .raq files. Every
 * constructor funnels into load, which keeps the sheets whose last row index is not negative,
 * records their names in the same order and caches the workbook's fonts; later calls work on these
 * arrays. getCalcCellSet and saveSheet each wrap one kept sheet in an ExcelSheet with the current
 * formulaAsExp value, so setFormulaAsExp has to come first to take effect.
 */
package com.valtavan.ide.gex2;

import com.valtavan.cellset.datacalc.CalcCellSet;
import com.valtavan.common.MessageManager;
import com.valtavan.common.Sentence;
import com.valtavan.ide.gex2.resources.IdeGexMessage;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Excel 文件导入类
 */
public class ExcelImporter {
  private String[] sheetNames;
  private HSSFWorkbook workbook;
  /**
   * Set only by the file-name constructor; for streams and bytes, the empty-file message and the
   * saveTo prefix use an empty name.
   */
  private String sourceName = ""; //保护现场，便于报错
  /**
   * Cleared and refilled by each multi-sheet saveTo call.
   */
  private List savedFiles; //保存成功的文件名
  private HSSFSheet[] sheets;
  private HSSFFont[] fonts;
  private boolean formulaAsExp = false; //公式作为表达式

  private MessageManager messages = IdeGexMessage.get();

  /**
   * 创建 Excel 文件导入实例
   * @param s InputStream
   * @throws Exception
   */
  public ExcelImporter(InputStream s) throws Exception {
    // The caller keeps the stream; this constructor does not close it.
    load(s);
  }

  public ExcelImporter(byte[] bytes)throws Exception{
    // The bytes are read through an in-memory stream.
    InputStream istm=new ByteArrayInputStream(bytes);
    load(istm);
    istm.close();
  }

  /**
   * 创建一个文件导入实例
   * @param excelFile String
   * @throws Exception
   */
  public ExcelImporter(String excelFile) throws Exception {
    // Set before loading so that an empty-workbook error names this file; the stream is closed
    // even when loading fails.
    sourceName = excelFile;
    FileInputStream fis = new FileInputStream(excelFile);
    try {
      load(fis);
    }
    finally {
      fis.close();
    }
  }

  /**
   * 获取指定页的计算网格
   * @param sheetIndex int
   * @return CalcCellSet
   */
  public CalcCellSet getCalcCellSet(int sheetIndex) {
    // sheetIndex counts kept sheets only, not the workbook's own sheet positions.
    ExcelSheet st = new ExcelSheet(workbook, sheets[sheetIndex], fonts);
    st.setFormulaAsExp(this.formulaAsExp);
    return st.toCalcCellSet();
  }

  public int getSheetCount() {
    return sheets.length;
  }

  public String[] getSheetNames() {
    return sheetNames;
  }

  public boolean hasFormula() {
    // A sheet with one row index and no columns counts as empty and is skipped; otherwise every
    // row up to the last and every column below the column count is scanned, returning at the
    // first formula cell.
    for (int k = 0; k < sheets.length; ++k) {
      HSSFSheet sheet = sheets[k];
      int rows = sheet.getLastRowNum() + 1; //used range
      int cols = ExcelSheet.getLastCol(sheet);
      if (rows == 1 && cols == 0) {
        continue;
      }
      HSSFCell cell;
      for (int i = 0; i < rows; i++) {
        HSSFRow r = sheet.getRow(i);
        if (r == null) {
          continue;
        }
        for (short j = 0; j < cols; j++) {
          if ( (cell = r.getCell(j)) != null) {
            if (cell.getCellType() == HSSFCell.CELL_TYPE_FORMULA) {
              return true;
            }
          }
        }
      }
    }
    return false;
  }

  /**
   * 加载文件输入流
   * @param fis InputStream
   * @throws Exception
   */
  private void load(InputStream fis) throws Exception {
    workbook = new HSSFWorkbook(fis);
    ArrayList sheetList = new ArrayList();
    ArrayList nameList = new ArrayList();
    for (int i = 0; i < workbook.getNumberOfSheets(); i++) {
      HSSFSheet sheet = workbook.getSheetAt(i);
      // Sheets with a negative last row index are dropped, so kept indices can differ from
      // workbook indices.
      if (sheet.getLastRowNum() >= 0) {
        sheetList.add(sheet);
        nameList.add(workbook.getSheetName(i));
      }
    }
    // A workbook with no kept sheets fails with a localized message that carries sourceName.
    if (sheetList.size() == 0) {
      throw new Exception(messages.getMessage("excelimporter.emptyfile",
          sourceName));
    }
    sheets = new HSSFSheet[sheetList.size()];
    sheetNames = new String[sheetList.size()];
    savedFiles = new ArrayList(sheetList.size());
    for (int i = 0; i < sheets.length; i++) {
      sheets[i] = (HSSFSheet) sheetList.get(i);
      sheetNames[i] = (String) nameList.get(i);
    }

    int fontCount = workbook.getNumberOfFonts();
    //字体数超过 4 时多取一个字体
    if (fontCount > 4) {
      ++fontCount;
    }
    fonts = new HSSFFont[fontCount];
    for (int i = 0; i < fonts.length; i++) {
      fonts[i] = workbook.getFontAt( (short) i);
    }
  }

  /**
   * 保存指定 HSSFSheet 页为指定文件
   * @param sheet HSSFSheet
   * @param raqFile String
   * @throws Exception
   */
  private String saveSheet(HSSFSheet sheet, String raqFile) throws Exception {
    // If the file exists and the user answers anything but Yes, the first free name from _1 to _99
    // with .raq is used. If all are taken, or on Yes, the file is overwritten. Returns null,
    // writing nothing, when the sheet gives no cell set.
    File file = new File(raqFile);
    if (file.exists()) { //已经存在同名文件，提示可重命名
      if ( (JOptionPane.showConfirmDialog(null,
                                          messages.getMessage(
          "excelimporter.existfile", raqFile))) != JOptionPane.YES_OPTION) {
        //判断是否可以重命名
        for (int i = 1; i < 100; i++) { //重命名不考虑超过100个文件的情况。所以，超过100也只是覆盖
          // A clash on out/sales.raq tries out/sales_1.raq, then out/sales_2.raq, and so on.
          String tmp = raqFile.substring(0, raqFile.lastIndexOf("."));
          tmp += "_" + i + ".raq";
          if (! (new File(tmp)).exists()) {
            raqFile = tmp;
            break;
          }
        }
      }
    }
    // The formula setting is applied before conversion.
    ExcelSheet excelSheet = new ExcelSheet(this.workbook, sheet, fonts);
    excelSheet.setFormulaAsExp(this.formulaAsExp);
    if (excelSheet.toCalcCellSet() == null) {
      return null;
    }
    excelSheet.save(raqFile);
    return raqFile;
  }

  /**
   * 将 Excel sheet 页保存到指定目录下
   *
   * @param raqDir String 目标目录
   * @throws Exception
   * @return String[] 保存的文件名称列表
   */
  public String[] saveTo(String raqDir) throws Exception {
    // The directory is normalized to end with a slash so that file names can be appended.
    raqDir = Sentence.replace(raqDir, "\\", "/", 1);
    if (!raqDir.endsWith("/")){
      raqDir += "/";
    }
    // The prefix is the source name without directory or extension, e.g. /data/sales.xls gives
    // sales.
    String prefix = sourceName;
    int pos = prefix.lastIndexOf(".");
    if (pos >= 0) {
      prefix = prefix.substring(0, pos);
    }
    prefix =  Sentence.replace(prefix, "\\", "/", 1);
    pos = prefix.lastIndexOf("/");
    if (pos >= 0) {
      prefix = prefix.substring(pos + 1);
    }
    String raqFile;
    // A single sheet is saved as prefix.raq; the returned array holds null if the sheet gave no
    // cell set.
    if (sheets.length == 1) {
      raqFile = raqDir + prefix + ".raq";
      return new String[]{saveSheet(sheets[0], raqFile)};
    }
    else {
      savedFiles.clear();
      for (int i = 0; i < sheets.length; i++) {
        HSSFSheet sheet = sheets[i];
        // With several sheets, each is saved as prefix_sheetName.raq, e.g. sales_Q1.raq; a name
        // that resolves outside raqDir aborts the whole save with an exception.
        raqFile = raqDir + prefix + "_" + sheetNames[i] + ".raq";
        if (!isInDir(raqDir, raqFile)) {
          throw new Exception("Invalid sheet name: " + sheetNames[i]);
        }
        String name = saveSheet(sheet, raqFile);
        // Sheets that gave no cell set are left out of the result.
        if (name != null) {
          savedFiles.add(name);
        }
      }
      String[] result = new String[savedFiles.size()];
      for (int i = 0; i < savedFiles.size(); i++) {
        result[i] = (String) savedFiles.get(i);
      }
      return result;
    }
  }

  /**
   * Compares canonical paths, with a trailing separator on the base, so /out2/x does not count as
   * inside /out.
   */
  private static boolean isInDir(String dir, String file) throws IOException {
    String base = new File(dir).getCanonicalPath();
    if (!base.endsWith(File.separator)) {
      base += File.separator;
    }
    return new File(file).getCanonicalPath().startsWith(base);
  }

  /**
   * 设置是否将 Excel 单元格中的公式作为表达式，默认为否（false）
   *
   * @param b boolean 是否将公式作为表达式
   */
  public void setFormulaAsExp(boolean b) {
    this.formulaAsExp = b;
  }

}
