/*
 * Converts the sheets of an Excel workbook into report definitions, one for each sheet that has at
 * least one physical row. The constructor collects those sheets and their names in two parallel
 * lists. getReport sizes the grid, copies column widths, row heights and hidden states, fills each
 * existing cell through fillCell, and applies merged areas last. Palette colors and rich-text
 * fonts come from the protected getColor and getFont methods, whose lookups here cast to HSSF
 * types.
 */
package com.ixbeto.report4.ide;

import com.ixbeto.report4.model.ReportDefine;
import com.ixbeto.report4.usermodel.Area;
import com.ixbeto.report4.usermodel.INormalCell;
import com.ixbeto.report4.usermodel.IReport;
import com.valtavan.excel.ExcelUtil;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.RichTextString;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;

/**
 * Excel文件（.xls）导入为报表定义：每个非空的sheet页一张报表，行高列宽、合并区域、单元格的值、格式、字体、对齐、边框和颜色照搬。
 * 数值作为数值常量（整数为Integer），日期作为串常量，数值的Excel格式串作为单元格的格式；公式取计算好的值，设置formulaAsExp时公式串作为值表达式。
 * 对齐的取值：水平0左1中2右，垂直0上1中2下；边框线型0无、1点线、2虚线、3实线、4双线。
 * 读.xlsx的Excel2007Importer只是另一种工作簿，取颜色和富文本字体的方法不同
 */
public class ExcelImporter {
	/**
	 * Opaque ARGB black and white, used as fallback colors when a palette index cannot be
	 * resolved.
	 */
	private static final int BLACK = 0xFF000000;
	private static final int WHITE = 0xFFFFFFFF;

	private final Workbook workbook;
	private final List<Sheet> sheets = new ArrayList<Sheet>();
	private final List<String> sheetNames = new ArrayList<String>();
	/**
	 * Both flags are read while cells are filled, so they take effect only if set before getReport
	 * is called.
	 */
	private boolean formulaAsExp;
	private boolean exportRichText;

	/**
	 * @param is .xls文件的输入流，由调用者关闭
	 */
	public ExcelImporter(InputStream is) throws IOException {
		this(new HSSFWorkbook(is));
	}

	protected ExcelImporter(Workbook workbook) {
		this.workbook = workbook;
		for (int i = 0; i < workbook.getNumberOfSheets(); i++) {
			Sheet sheet = workbook.getSheetAt(i);
			// Sheets without physical rows are skipped, so report index i can differ from the
			// workbook's sheet index; getSheetNames gives the matching names.
			if (sheet.getPhysicalNumberOfRows() > 0) {
				sheets.add(sheet);
				sheetNames.add(workbook.getSheetName(i));
			}
		}
	}

	/** 公式是否作为值表达式，否则取公式计算好的值 */
	public void setFormulaAsExp(boolean formulaAsExp) {
		this.formulaAsExp = formulaAsExp;
	}

	/** 有多种字体的文字是否导成富文本，否则只取文字 */
	public void setExportRichText(boolean exportRichText) {
		this.exportRichText = exportRichText;
	}

	/** 各报表的sheet页名，与getReport的序号对应 */
	public String[] getSheetNames() {
		return sheetNames.toArray(new String[sheetNames.size()]);
	}

	public int getReportCount() {
		return sheets.size();
	}

	/**
	 * 把第index个非空sheet页转换成报表定义
	 */
	public IReport getReport(int index) {
		Sheet sheet = sheets.get(index);
		// getLastRowNum is 0-based, hence the +1, while getLastCellNum is already one past the
		// last cell. A sheet whose last row index is 9 starts with 10 report rows.
		int rows = sheet.getLastRowNum() + 1;
		int cols = 0;
		for (int r = 0; r < rows; r++) {
			Row row = sheet.getRow(r);
			cols = row == null ? cols : Math.max(cols, row.getLastCellNum());
		}
		// Merged regions can reach past the last stored cell, so the grid is widened to cover
		// them: a region ending at row index 11 makes the report 12 rows tall.
		for (int i = 0; i < sheet.getNumMergedRegions(); i++) {
			CellRangeAddress cra = sheet.getMergedRegion(i);
			rows = Math.max(rows, cra.getLastRow() + 1);
			cols = Math.max(cols, cra.getLastColumn() + 1);
		}
		ReportDefine rd = new ReportDefine(rows, cols);
		for (short c = 1; c <= cols; c++) {
			// Report rows and columns start at 1 while the sheet's start at 0, hence the -1 on
			// each sheet lookup.
			rd.getColCell(c).setColWidth(sheet.getColumnWidth(c - 1) / ExcelUtil.TRANS_CONSTANT_COL);
			rd.getColCell(c).setColVisible(!sheet.isColumnHidden(c - 1));
		}
		for (int r = 1; r <= rows; r++) {
			Row row = sheet.getRow(r - 1);
			rd.getRowCell(r).setRowHeight((row == null ? sheet.getDefaultRowHeight() : row.getHeight()) / ExcelUtil.TRANS_CONSTANT_ROW);
			for (short c = 1; row != null && c <= cols; c++) {
				Cell cell = row.getCell(c - 1);
				if (cell != null) {
					fillCell(rd.getCell(r, c), cell);
				}
			}
			if (row != null && row.getZeroHeight()) {
				rd.getRowCell(r).setRowVisible(false);
			}
		}
		// Merges are applied after every cell is filled, and each cell in a region gets the same
		// Area.
		for (int i = 0; i < sheet.getNumMergedRegions(); i++) {
			CellRangeAddress cra = sheet.getMergedRegion(i);
			Area area = new Area(cra.getFirstRow() + 1, (short) (cra.getFirstColumn() + 1), cra.getLastRow() + 1,
					(short) (cra.getLastColumn() + 1));
			for (int r = area.getBeginRow(); r <= area.getEndRow(); r++) {
				for (short c = area.getBeginCol(); c <= area.getEndCol(); c++) {
					rd.getCell(r, c).setMergedArea(area);
				}
			}
		}
		return rd;
	}

	private void fillCell(INormalCell nc, Cell cell) {
		CellStyle style = cell.getCellStyle();
		Font font = workbook.getFontAt(style.getFontIndex());
		int type = cell.getCellType();
		if (type == Cell.CELL_TYPE_FORMULA) {
			if (formulaAsExp) {
				// With formulaAsExp the formula text goes into the expression map under key 40,
				// creating the map, so no constant value is set below.
				nc.getExpMap(true).put((byte) 40, cell.getCellFormula());
			}
			// Formatting and alignment below use the cached result type, so a formula returning a
			// number is treated like a numeric cell.
			type = cell.getCachedFormulaResultType();
		}
		if (nc.getExpMap() == null) {
			nc.setValue(value(cell, type, font));
		}
		String format = style.getDataFormatString();
		if (type == Cell.CELL_TYPE_NUMERIC && !DateUtil.isCellDateFormatted(cell) && format != null
				&& !"General".equalsIgnoreCase(format) && !"@".equals(format) && !"text".equalsIgnoreCase(format)) {
			// "#,##0_ "的"_ "是Excel留空位的写法
			int pos = format.indexOf('_');
			// Text from the first underscore on is dropped, turning "#,##0_ " into "#,##0"; an
			// underscore at position 0 keeps the whole format.
			nc.setFormat((pos > 0 ? format.substring(0, pos) : format).trim());
		}

		nc.setFontName(font.getFontName());
		nc.setFontSize(font.getFontHeightInPoints());
		nc.setBold(font.getBoldweight() == Font.BOLDWEIGHT_BOLD);
		nc.setItalic(font.getItalic());
		nc.setUnderline(font.getUnderline() != Font.U_NONE);
		nc.setForeColor(getColor(font, BLACK));
		// Cells without a fill pattern get no back color set.
		if (style.getFillPattern() != CellStyle.NO_FILL) {
			nc.setBackColor(getColor(style, 0, WHITE));
		}
		short align = style.getAlignment();
		// Only center, center-selection, right and general-aligned numbers are mapped; any other
		// alignment leaves the horizontal alignment unset.
		if (align == CellStyle.ALIGN_CENTER || align == CellStyle.ALIGN_CENTER_SELECTION) {
			nc.setHAlign((byte) 1);
		} else if (align == CellStyle.ALIGN_RIGHT || align == CellStyle.ALIGN_GENERAL && type == Cell.CELL_TYPE_NUMERIC) {
			nc.setHAlign((byte) 2); // 常规格式的数值和日期靠右
		}
		short valign = style.getVerticalAlignment();
		// Anything other than top or bottom, such as justify, maps to middle (1).
		nc.setVAlign((byte) (valign == CellStyle.VERTICAL_TOP ? 0 : valign == CellStyle.VERTICAL_BOTTOM ? 2 : 1));
		nc.setTextWrap(style.getWrapText());

		// Each side takes line style, width and color from its own Excel border code, with color
		// positions 1 to 4 selecting top, left, bottom and right.
		short border = style.getBorderTop();
		nc.setTBStyle(borderStyle(border));
		nc.setTBWidth(borderWidth(border));
		nc.setTBColor(getColor(style, 1, BLACK));
		border = style.getBorderLeft();
		nc.setLBStyle(borderStyle(border));
		nc.setLBWidth(borderWidth(border));
		nc.setLBColor(getColor(style, 2, BLACK));
		border = style.getBorderBottom();
		nc.setBBStyle(borderStyle(border));
		nc.setBBWidth(borderWidth(border));
		nc.setBBColor(getColor(style, 3, BLACK));
		border = style.getBorderRight();
		nc.setRBStyle(borderStyle(border));
		nc.setRBWidth(borderWidth(border));
		nc.setRBColor(getColor(style, 4, BLACK));
	}

	/**
	 * 单元格的值：数值为Integer或Double，日期按有无日期、时间部分写成yyyy-MM-dd、HH:mm:ss或两者的串
	 */
	private Object value(Cell cell, int type, Font font) {
		switch (type) {
		case Cell.CELL_TYPE_STRING:
			return richText(cell.getRichStringCellValue(), font);
		case Cell.CELL_TYPE_BOOLEAN:
			return String.valueOf(cell.getBooleanCellValue());
		case Cell.CELL_TYPE_NUMERIC:
			double d = cell.getNumericCellValue();
			if (!DateUtil.isCellDateFormatted(cell)) {
				// Whole numbers that fit an int become Integer, so 3.0 gives 3 while 3.5 stays a
				// Double. Values too large for an int fail the comparison and stay Double.
				return d == (int) d ? (Object) Integer.valueOf((int) d) : Double.valueOf(d);
			}
			Date date = DateUtil.getJavaDate(d);
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			// A value below 1 has no date part and is shown as a time only, so 0.5 gives
			// "12:00:00". Otherwise the time is shown only when hours, minutes or seconds are
			// nonzero.
			boolean hasTime = cal.get(Calendar.HOUR_OF_DAY) + cal.get(Calendar.MINUTE) + cal.get(Calendar.SECOND) > 0;
			String pattern = d < 1 ? "HH:mm:ss" : hasTime ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
			return new SimpleDateFormat(pattern).format(date);
		default:
			return null;
		}
	}

	/**
	 * 有多种字体时写成富文本：各段文字用font标签给出字体、字号和颜色，加粗、斜体、下划线、上下标用b、i、u、sup、sub标签
	 */
	private String richText(RichTextString rts, Font cellFont) {
		String text = rts.getString();
		int runs = rts.numFormattingRuns();
		// Plain text is returned unless rich-text export is on and the string has at least one
		// formatting run.
		if (!exportRichText || runs == 0) {
			return text;
		}
		StringBuffer sb = new StringBuffer();
		Font font = cellFont;
		int begin = 0;
		// Run indexes split the text into segments, the first using the cell font. For "abcdef"
		// with runs starting at 2 and 4, "ab" uses the cell font, "cd" run 0's font and "ef" run
		// 1's font. The last pass closes the final segment at the end of the text.
		for (int i = 0; i <= runs; i++) {
			int end = i < runs ? rts.getIndexOfFormattingRun(i) : text.length();
			appendRun(sb, text.substring(begin, end), font);
			if (i < runs) {
				Font f = getFont(rts, i);
				font = f == null ? cellFont : f;
				begin = end;
			}
		}
		return sb.toString();
	}

	private void appendRun(StringBuffer sb, String text, Font font) {
		// An empty segment, such as the one before a run starting at index 0, adds nothing.
		if (text.length() == 0) {
			return;
		}
		// Setting bit 24 before converting forces seven hex digits, and dropping the first leaves
		// exactly six: blue 0x0000FF becomes "10000ff" and then "0000FF".
		String color = Integer.toHexString(getColor(font, BLACK) & 0xFFFFFF | 0x1000000).substring(1).toUpperCase();
		String tags = (font.getBoldweight() == Font.BOLDWEIGHT_BOLD ? "b," : "") + (font.getItalic() ? "i," : "")
				+ (font.getUnderline() != Font.U_NONE ? "u," : "")
				+ (font.getTypeOffset() == Font.SS_SUPER ? "sup," : font.getTypeOffset() == Font.SS_SUB ? "sub," : "");
		// Tags are opened in b, i, u, sup or sub order and closed in reverse below, so the markup
		// nests.
		String[] names = tags.length() == 0 ? new String[0] : tags.split(",");
		sb.append("<font face=\"").append(font.getFontName()).append("\" size=\"").append(font.getFontHeightInPoints())
				.append("\" color=\"#").append(color).append("\">");
		for (int i = 0; i < names.length; i++) {
			sb.append('<').append(names[i]).append('>');
		}
		// Ampersands are escaped first so the entities made for < and > are not escaped again.
		sb.append(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>"));
		for (int i = names.length - 1; i >= 0; i--) {
			sb.append("</").append(names[i]).append('>');
		}
		sb.append("</font>");
	}

	/** Excel的边框类型换成报表的线型 */
	private static byte borderStyle(short border) {
		// Thin, medium, thick and any other unlisted style fall to the default solid (3); hair
		// lines count as dotted.
		switch (border) {
		case CellStyle.BORDER_NONE:
			return 0;
		case CellStyle.BORDER_DOTTED:
		case CellStyle.BORDER_HAIR:
		case CellStyle.BORDER_DASH_DOT_DOT:
		case CellStyle.BORDER_MEDIUM_DASH_DOT_DOT:
			return 1;
		case CellStyle.BORDER_DASHED:
		case CellStyle.BORDER_MEDIUM_DASHED:
		case CellStyle.BORDER_DASH_DOT:
		case CellStyle.BORDER_MEDIUM_DASH_DOT:
		case CellStyle.BORDER_SLANTED_DASH_DOT:
			return 2;
		case CellStyle.BORDER_DOUBLE:
			return 4;
		default:
			return 3;
		}
	}

	/** 边框的线宽（磅） */
	private static float borderWidth(short border) {
		// Thin and hair lines fall to the default width 1.
		switch (border) {
		case CellStyle.BORDER_NONE:
			return 0;
		case CellStyle.BORDER_MEDIUM:
		case CellStyle.BORDER_MEDIUM_DASHED:
		case CellStyle.BORDER_MEDIUM_DASH_DOT:
		case CellStyle.BORDER_MEDIUM_DASH_DOT_DOT:
		case CellStyle.BORDER_SLANTED_DASH_DOT:
			return 1.5f;
		case CellStyle.BORDER_THICK:
			return 2;
		default:
			return 1;
		}
	}

	/**
	 * 字体的颜色
	 * @param def 取不到时的颜色
	 */
	protected int getColor(Font font, int def) {
		return indexedColor(font.getColor(), def);
	}

	/**
	 * 样式中的颜色
	 * @param which 0填充色，1上边框，2左边框，3下边框，4右边框
	 * @param def 取不到时的颜色
	 */
	protected int getColor(CellStyle style, int which, int def) {
		short[] index = { style.getFillForegroundColor(), style.getTopBorderColor(), style.getLeftBorderColor(),
				style.getBottomBorderColor(), style.getRightBorderColor() };
		return indexedColor(index[which], def);
	}

	/** 富文本第run段的字体 */
	protected Font getFont(RichTextString rts, int run) {
		return workbook.getFontAt(((HSSFRichTextString) rts).getFontOfFormattingRun(run));
	}

	private int indexedColor(short index, int def) {
		// Indexes the custom palette does not define give null, so the caller's default is used.
		HSSFColor c = ((HSSFWorkbook) workbook).getCustomPalette().getColor(index);
		if (c == null) {
			return def;
		}
		short[] rgb = c.getTriplet();
		return rgb(rgb[0], rgb[1], rgb[2]);
	}

	protected static int rgb(int r, int g, int b) {
		// Packs the channels into an opaque ARGB int, masking each to 8 bits: (255, 0, 0) gives
		// 0xFFFF0000.
		return 0xFF000000 | (r & 0xFF) << 16 | (g & 0xFF) << 8 | b & 0xFF;
	}
}
