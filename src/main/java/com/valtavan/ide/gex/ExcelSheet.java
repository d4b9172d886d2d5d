/*
 * Converts one HSSF worksheet into a CalcCellSet. The constructor sizes the cell set from the
 * sheet and copies row heights, column widths, hidden flags and the merged-region list.
 * toCalcCellSet then fills in cell values, type formats, alignment, fonts, borders, colours and
 * hyperlinks, applies the merges and copies the print setup. save serializes whatever the cell set
 * holds when it is called. POI rows and columns are 0-based, while the cell set is addressed from
 * 1, so every lookup shifts the index by one.
 */
package com.valtavan.ide.gex;

import com.valtavan.cellset.datamodel.CalcCellSet;
import com.valtavan.cellset.datamodel.CalcNormalCell;
import com.valtavan.cellset.datamodel.CellProperty;
import com.valtavan.cellset.datamodel.ColCell;
import com.valtavan.cellset.datamodel.NormalCell;
import com.valtavan.cellset.datamodel.RowCell;
import com.valtavan.common.StringUtils;
import com.valtavan.dm.print.PrintSetupCalc;
import com.valtavan.excel.ExcelColor;
import com.valtavan.ide.gex.control.CellSetParser;

import java.awt.Color;
import java.awt.Font;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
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
     * Created in the constructor and filled in place by toCalcCellSet, so save writes a partly
     * built set until toCalcCellSet has run; it stays null when the sheet is empty.
     */
    private CalcCellSet cellSet;

    private CellSetParser parser;
    private HSSFWorkbook workbook;
    private HSSFSheet sheet;

    /**
     * Indexed by a cell style's font index in toCalcCellSet, so it must cover every font index
     * that the sheet's styles use.
     */
    private HSSFFont[] fonts;

    /**
     * Captured at construction but applied to the cell set only by mergeRegions at the end of
     * toCalcCellSet.
     */
    private Region[] mergedRegions;
    /**
     * Set when the sheet has a single row slot and no columns; save and toCalcCellSet then do
     * nothing, and the other fields stay null.
     */
    private boolean empty;

    public ExcelSheet(HSSFWorkbook workbook, HSSFSheet sheet, HSSFFont[] fonts) {
        this.workbook = workbook;
        this.sheet = sheet;
        this.fonts = fonts;
        // getLastRowNum is 0-based, so a sheet whose last row is index 9 gives 10 rows; a sheet
        // with no rows also reports 0 and so yields 1 here.
        int rowCount = sheet.getLastRowNum() + 1;
        int colCount = getMaxColumnCount(sheet);
        // With rowCount 1 and colCount 0 there is nothing to convert, so the cell set and parser
        // are never built.
        if (rowCount == 1 && colCount == 0) {
            empty = true;
            return;
        }
        cellSet = new CalcCellSet(rowCount, colCount);
        parser = new CellSetParser(cellSet);
        HSSFRow row;
        float height;
        float allow_height;
        // i is the 1-based cell-set row, and i - 1 is the POI row; missing rows keep the cell
        // set's default height.
        for (int i = 1; i <= rowCount; i++) {
            if ((row = sheet.getRow(i - 1)) != null) {
                height = row.getHeight();
                // A stored height of 300 becomes 300 / 19.62 ≈ 15.29 in the cell set.
                allow_height = height / 19.62f;
                if (row.getZeroHeight()) {
                    ((RowCell) cellSet.getRowCell((int) i)).setVisible((byte) 1);
                }
                cellSet.getRowCell((int) i).setHeight(allow_height);
            }
        }
        float width;
        float allow_width;
        for (int i = 1; i <= colCount; i++) {
            width = sheet.getColumnWidth((short) (i - 1));
            // A stored width of exactly 8 is replaced by 2304 before scaling, giving 2304 / 42.74
            // ≈ 53.9.
            if (width == 8) {
                width = 2304;
            }
            allow_width = width / 42.74f;
            if (sheet.isColumnHidden((short) (i - 1))) {
                ((ColCell) cellSet.getColCell((short) i)).setVisible((byte) 1);
            }
            cellSet.getColCell((short) i).setWidth(allow_width);
        }
        // Regions are read in the sheet's own order; each keeps POI's 0-based bounds until
        // mergeRegions shifts them.
        mergedRegions = new Region[sheet.getNumMergedRegions()];
        for (int i = 0; i < mergedRegions.length; i++) {
            mergedRegions[i] = sheet.getMergedRegionAt(i);
        }
    }

    /**
     * Converts each captured region to 1-based bounds and stores the span on its top-left cell
     * only. A region covering rows 2–4 and columns 0–1 in POI sets rowMergedCount 3 and
     * colMergedCount 2 on cell-set cell (3, 1). The other cells in the region are left as they
     * are.
     */
    private void mergeRegions() {
        int rowFrom, rowTo;
        short colFrom, colTo;
        for (int i = 0; i < mergedRegions.length; i++) {
            rowFrom = mergedRegions[i].getRowFrom() + 1;
            rowTo = mergedRegions[i].getRowTo() + 1;
            colFrom = (short) (mergedRegions[i].getColumnFrom() + 1);
            colTo = (short) (mergedRegions[i].getColumnTo() + 1);
            NormalCell cell = (NormalCell) parser.getCell(rowFrom, colFrom);
            cell.getCellProperty().setRowMergedCount(rowTo - rowFrom + 1);
            cell.getCellProperty().setColMergedCount((int) (colTo - colFrom + 1));
        }
    }

    class TypeDefine {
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

    /**
     * One entry of the type-format list attached to the cell set; cells point at an entry by its
     * list position, so entries are only appended and never reordered.
     */
    class TypeFormat {
        byte type;
        String format;

        public TypeFormat(byte type, String format) {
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

    /**
     * Linear search for an entry with both the same type and the same format string; the same
     * format under a different type counts as a separate entry. A format that fails isValidString
     * never matches and gives -1. The position is returned narrowed to a byte.
     */
    private byte findTypeFormatIndex(ArrayList typeFormatList, byte type, String format) {
        if (!StringUtils.isValidString(format)) {
            return -1;
        }
        TypeFormat tf;
        for (int i = 0; i < typeFormatList.size(); i++) {
            tf = (TypeFormat) typeFormatList.get(i);
            if (tf.getType() == type) {
                if (format.equals(tf.getFormat())) {
                    return (byte) i;
                }
            }
        }
        return -1;
    }

    /**
     * Looks up the cell style's data-format index in the workbook's format table to get the format
     * pattern as text.
     */
    private String getDataFormatString(HSSFCell cell) {
        HSSFDataFormat format = workbook.createDataFormat();
        HSSFCellStyle style = cell.getCellStyle();
        String dataFormatString = format.getFormat(style.getDataFormat());
        return dataFormatString;
    }

    /**
     * Takes the largest getLastCellNum over all non-null rows. Since that value is one past the
     * last used cell, a row whose last cell is column index 4 counts as 5 columns, so the maximum
     * is a column count rather than an index.
     */
    static int getMaxColumnCount(HSSFSheet st) {
        short maxColumnCount = 0;

        int rowCount = st.getLastRowNum();
        HSSFRow row;
        short cellCount;
        for (int i = 0; i <= rowCount; i++) {
            row = st.getRow(i);
            if (row != null) {
                cellCount = row.getLastCellNum();
                if (cellCount > maxColumnCount) {
                    maxColumnCount = cellCount;
                }
            }
        }
        return (int) maxColumnCount;
    }

    //返回0表示 日期 1表示 时间 2表示 日期和时间
    private int getDateFormatKind(short builtin) {
        // Any code from 201 to 211 skips the return in default and falls through to return 1. The
        // listed codes give 1, 22 gives 2, and every other code gives 0. For example, 14 gives 0,
        // 205 gives 1 and 22 gives 2.
        switch (builtin) {
            default:
                if (builtin < 201 || builtin > 211) {
                    return 0;
                }
            case 18:
            case 19:
            case 20:
            case 21:
            case 32:
            case 33:
            case 45:
            case 46:
            case 47:
            case 55:
            case 56:
                return 1;
            case 22:
                return 2;
        }
    }


    /**
     * Maps a POI border-style code to the cell set's line style and width and writes them to one
     * side of cell (r, c); code 0 returns before touching the cell. Unlisted codes keep style 0
     * and width 0.75. place 1 to 4 selects top, bottom, left or right, and any other place changes
     * nothing. The colour index is resolved through ExcelColor, with black as the fallback.
     */
    private void setBorder(short bstyle, short colorIndex, int r, short c, int place) {
        int style = 0; //no
        float width = 0.75f;
        switch (bstyle) {
            case 0:
                return;
            case 1:
                style = 3;
                width = 1;
                break;
            case 5:
                style = 3;
                width = 2;
                break;
            case 10:
                style = 1;
                width = 1.5f;
                break;
            case 9:
                style = 1;
                break;
            case 8:
                style = 2;
                width = 1.5f;
                break;
            case 11:
                style = 1;
                break;
            case 4:
                style = 3;
                break;
            case 2:
                style = 3;
                width = 1.5f;
                break;
            case 7:
                style = 1;
                break;
            case 3:
                style = 2;
                break;
            case 6:
                style = 4;
                break;
            case 12:
                style = 1;
                width = 1.5f;
                break;
            case 13:
                style = 1;
                width = 1.5f;
                break;
        }
        NormalCell cell;
        // r and c are the 1-based cell-set coordinates that toCalcCellSet passes through.
        cell = (NormalCell) cellSet.getCalcCell(r, c);
        CellProperty prop = cell.getCellProperty();
        switch (place) {
            //上、下、左、右
            case 1:
                prop.setTBStyle((byte) style);
                prop.setTBWidth(width);
                prop.setTBColor(ExcelColor.getColorInReport(colorIndex, Color.black));
                break;
            case 2:
                prop.setBBStyle((byte) style);
                prop.setBBWidth(width);
                prop.setBBColor(ExcelColor.getColorInReport(colorIndex, Color.black));
                break;
            case 3:
                prop.setLBStyle((byte) style);
                prop.setLBWidth(width);
                prop.setLBColor(ExcelColor.getColorInReport(colorIndex, Color.black));
                break;
            case 4:
                prop.setRBStyle((byte) style);
                prop.setRBWidth(width);
                prop.setRBColor(ExcelColor.getColorInReport(colorIndex, Color.black));
                break;
            default:
                break;
        }
    }

    /**
     * Writes nothing and creates no file for an empty sheet; otherwise the cell set is written
     * with Java serialization. The outer finally closes the file stream even if creating the
     * object stream or writing the object fails.
     */
    public void save(String file) throws Exception {
        if (empty) {
            return;
        }
        FileOutputStream fos = new FileOutputStream(file);
        try {
            ObjectOutputStream out = new ObjectOutputStream(fos);
            out.writeObject(cellSet);
            out.close();
        } finally {
            fos.close();
        }
    }

    /**
     * Read only inside toCalcCellSet, so it must be set before that call to affect formula cells.
     */
    private boolean formulaAsExp = false;

    public void setFormulaAsExp(boolean formulaAsExp) {
        this.formulaAsExp = formulaAsExp;
    }

    /**
     * Returns null for an empty sheet. Otherwise it fills the existing cell set and returns that
     * same object, so calling it twice writes over the same cells with a fresh type-format list.
     */
    public CalcCellSet toCalcCellSet() {
        if (empty) {
            return null;
        }
        HSSFDataFormat hssfDataFormat = workbook.createDataFormat();
        final DateFormat dd = new SimpleDateFormat("yyyy-MM-dd");
        // Prints up to 18 fraction digits without grouping, so 1234.5 becomes "1234.5" rather than
        // "1,234.50".
        NumberFormat nf = new DecimalFormat("#.##################");

        HSSFRow row;
        HSSFCell cell;
        CalcNormalCell gexCell;
        CellProperty cellProperty;
        String expStr;
        int cellType;
        // Caches, per font name, "1" if an AWT font of that name can display a CJK character and
        // "0" if not, so each name is tested once per call.
        HashMap fontMap = new HashMap();

        // Shared by all cells through their type-format index and replaced on every call to
        // toCalcCellSet.
        ArrayList typeFormatList = new ArrayList();
        cellSet.setTypeFormatList(typeFormatList);

        for (int i = 1; i <= cellSet.getRowCount(); i++) {
            if ((row = sheet.getRow(i - 1)) != null) {
                for (short j = 1; j <= cellSet.getColCount(); j++) {
                    if ((cell = row.getCell((short) (j - 1))) != null) {
                        cellType = cell.getCellType();
                        gexCell = (CalcNormalCell) parser.getCell(i, j);
                        cellProperty = gexCell.getCellProperty();
                        expStr = "";
                        double cellNumericValue;
                        String demo;
                        switch (cellType) {
                            case HSSFCell.CELL_TYPE_NUMERIC:
                                cellNumericValue = cell.getNumericCellValue();
                                // Non-date numbers use type 6; date cells switch to 8, 9 or 10 for
                                // date, time, or date and time, following getDateFormatKind.
                                byte typeFormatType = 6;
                                if (HSSFDateUtil.isCellDateFormatted(cell)) {
                                    Date dv = HSSFDateUtil.getJavaDate(cellNumericValue);
                                    short formatCode = cell.getCellStyle().getDataFormat();
                                    int datetype = getDateFormatKind(formatCode);
                                    if (datetype == 0) {
                                        expStr = dd.format(dv);
                                        typeFormatType = 8;
                                    } else if (datetype == 1) {
                                        expStr = new SimpleDateFormat("HH:mm:ss").format(dv);
                                        typeFormatType = 9;
                                    } else if (datetype == 2) {
                                        expStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(dv);
                                        typeFormatType = 10;
                                    }
                                } else {
                                    expStr = nf.format(cellNumericValue);
                                    // If everything after the point is zeros, the fraction is cut
                                    // off, so "5.000" would become "5", while "5.25" is kept.
                                    int commaIndex = expStr.indexOf(".");
                                    if (commaIndex >= 0) {
                                        boolean suanzi = true;
                                        for (int k = commaIndex + 1; k < expStr.length();
                                                     k++) {
                                            if (expStr.charAt(k) != '0') {
                                                suanzi = false;
                                                break;
                                            }
                                        }
                                        if (suanzi) {
                                            expStr = expStr.substring(0, expStr.indexOf("."));
                                        }
                                    }
                                }
                                demo = getDataFormatString(cell);
                                // Only explicit formats are recorded; an empty pattern, General,
                                // text and @ leave the cell without a type-format index.
                                if (demo != null && demo.trim().length() > 0 &&
                                            !demo.equalsIgnoreCase("General") &&
                                            !demo.equalsIgnoreCase("text") &&
                                            !demo.equalsIgnoreCase("@")) {
                                    String td = demo.trim();
                                    // Drops everything from the first underscore onwards, so
                                    // "#,##0_);(#,##0)" is stored as "#,##0"; an underscore at
                                    // position 0 is kept.
                                    int uI = td.indexOf("_");
                                    if (uI > 0) {
                                        td = td.substring(0, uI);
                                    }
                                    // Reuses an existing entry with the same type and pattern,
                                    // otherwise appends one and points the cell at the new last
                                    // position.
                                    byte dmI = findTypeFormatIndex(typeFormatList, typeFormatType, td);
                                    if (dmI < 0) {
                                        typeFormatList.add(new TypeFormat(typeFormatType, td));
                                        dmI = (byte) (typeFormatList.size() - 1);
                                    }
                                    gexCell.setTypeFormatIndex(dmI);
                                }
                                break;
                            case HSSFCell.CELL_TYPE_STRING:
                                expStr = cell.getStringCellValue();
                                break;
                            case HSSFCell.CELL_TYPE_FORMULA:
                                // With formulaAsExp set, the formula text becomes the expression;
                                // otherwise the cached numeric result is used.
                                if (formulaAsExp) {
                                    expStr = cell.getCellFormula();
                                } else {
                                    expStr = null;
                                    // getNumericCellValue can throw for a formula whose cached
                                    // result is not numeric; expStr then stays null, and no
                                    // expression is set.
                                    try {
                                        expStr = nf.format(cell.getNumericCellValue());
                                    } catch (Exception e) {
                                    }
                                    demo = getDataFormatString(cell);
                                    if (demo != null && demo.trim().length() > 0 &&
                                                !demo.equalsIgnoreCase("General") &&
                                                !demo.equalsIgnoreCase("text") &&
                                                !demo.equalsIgnoreCase("@")) {
                                        String td = demo.trim();
                                        int uI = td.indexOf("_");
                                        if (uI > 0) {
                                            td = td.substring(0, uI);
                                        }
                                        // Formula results are always recorded under type 6, even
                                        // if the format is a date pattern.
                                        byte dmI = findTypeFormatIndex(typeFormatList, (byte) 6, td);
                                        if (dmI < 0) {
                                            typeFormatList.add(new TypeFormat((byte) 6, td));
                                            dmI = (byte) (typeFormatList.size() - 1);
                                        }
                                        gexCell.setTypeFormatIndex(dmI);
                                    }
                                }
                                break;
                        }
                        // Blank, boolean and error cells reach here with an empty string, and such
                        // cells get no expression.
                        if (StringUtils.isValidString(expStr)) {
                            gexCell.setExpString(expStr);
                        }

                        HSSFCellStyle cellStyle = cell.getCellStyle();

                        int align = 0; //left
                        short alignment = cellStyle.getAlignment();
                        if (alignment == HSSFCellStyle.ALIGN_CENTER) {
                            align = 1;
                        } else if (alignment == HSSFCellStyle.ALIGN_RIGHT) {
                            align = 2;
                        } else if (alignment == HSSFCellStyle.ALIGN_GENERAL) {
                            // General alignment goes right for anything that parses as a number.
                            // Dates formatted above as "yyyy-MM-dd" fail to parse and are caught
                            // by the date check instead. A null expStr also throws and takes the
                            // same path.
                            try {
                                Double.parseDouble(expStr);
                                align = 2;
                            } catch (Exception e) {
                                try {
                                    if (HSSFDateUtil.isCellDateFormatted(cell)) {
                                        align = 2;
                                    }
                                } catch (Exception ex) {
                                }
                            }
                        }

                        cellProperty.setHAlign((byte) align);

                        // Centre is the default, so any vertical alignment other than top or
                        // bottom maps to 1.
                        align = 1; //center
                        short valignment = cellStyle.getVerticalAlignment();
                        if (valignment == HSSFCellStyle.VERTICAL_TOP) {
                            align = 0;
                        } else if (valignment == HSSFCellStyle.VERTICAL_BOTTOM) {
                            align = 2;
                        }
                        cellProperty.setVAlign((byte) align);

                        if (cellStyle.getWrapText()) {
                            cellProperty.setTextWrap(true);
                        }

                        HSSFFont hssfFont = fonts[cellStyle.getFontIndex()];
                        String fontName = hssfFont.getFontName();
                        String checked = (String) fontMap.get(fontName);
                        if (checked == null) {
                            // java.awt.Font accepts unknown names, so the glyph test decides
                            // whether the named font is kept or replaced by the logical font
                            // Dialog.
                            java.awt.Font fontTest = new java.awt.Font(fontName, java.awt.Font.PLAIN, 12);
                            if (fontTest.canDisplay('汉')) {
                                fontMap.put(fontName, "1");
                            } else {
                                fontMap.put(fontName, "0");
                                fontName = "Dialog";
                            }
                        } else if ("0".equals(checked)) {
                            fontName = "Dialog";
                        }

                        cellProperty.setFontName(fontName);
                        // Point heights are narrowed to short; only whole points are kept.
                        cellProperty.setFontSize((short) hssfFont.getFontHeightInPoints());
                        cellProperty.setForeColor(ExcelColor.getColorInReport(hssfFont.getColor(), Color.black));
                        // Bold and underline are only ever switched on here, while italic is
                        // copied as it is.
                        if (hssfFont.getBoldweight() == HSSFFont.BOLDWEIGHT_BOLD) {
                            cellProperty.setBold(true);
                        }
                        cellProperty.setItalic(hssfFont.getItalic());
                        if (hssfFont.getUnderline() != HSSFFont.U_NONE) {
                            cellProperty.setUnderline(true);
                        }
                        // Each side is converted on its own, and a side with style 0 keeps
                        // whatever border the cell already had.
                        setBorder(cellStyle.getBorderTop(), cellStyle.getTopBorderColor(), i, j, 1);
                        setBorder(cellStyle.getBorderBottom(), cellStyle.getBottomBorderColor(), i, j, 2);
                        setBorder(cellStyle.getBorderLeft(), cellStyle.getLeftBorderColor(), i, j, 3);
                        setBorder(cellStyle.getBorderRight(), cellStyle.getRightBorderColor(), i, j, 4);

                        // The background comes from ExcelColor using the workbook and style, with
                        // white as the fallback.
                        cellProperty.setBackColor(ExcelColor.getBackColor(workbook, cellStyle, Color.white));

                        HSSFHyperlink hyperlink = cell.getHyperlink();
                        String hlink;
                        // Only a non-blank address is stored; other links are ignored.
                        if (hyperlink != null && (hlink = hyperlink.getAddress()) != null && hlink.trim().length() > 0) {
                            cellProperty.setHyperlink(hlink);
                        }

                    }
                }
            }
        }
        // Runs after every cell has been converted, so each merge span lands on a cell whose
        // properties are already filled.
        mergeRegions();

        PrintSetupCalc ps = cellSet.getPrintSetup();
        HSSFPrintSetup hsp = sheet.getPrintSetup();
        // Reuses the cell set's existing print setup if there is one, so fields not set below keep
        // their earlier values.
        if (ps == null) {
            ps = new PrintSetupCalc();
        }
        // The POI paper-size code is copied unchanged.
        ps.setPaper(hsp.getPaperSize());
        // Landscape maps to orientation 0 and portrait to 1.
        if (hsp.getLandscape()) {
            ps.setOrientation((byte) 0);
        } else {
            ps.setOrientation((byte) 1);
        }
        // POI margins are in inches, and 25.4 converts them to millimetres, so a 0.75 inch margin
        // becomes 19.05.
        ps.setLeftMargin((float) (sheet.getMargin(HSSFSheet.LeftMargin) * 25.4));
        ps.setRightMargin((float) (sheet.getMargin(HSSFSheet.RightMargin) * 25.4));
        ps.setTopMargin((float) (sheet.getMargin(HSSFSheet.TopMargin) * 25.4));
        ps.setBottomMargin((float) (sheet.getMargin(HSSFSheet.BottomMargin) * 25.4));
        cellSet.setPrintSetup(ps);

        return cellSet;
    }
}
