/*
 * Collects calc cell sets one call at a time and writes them as sheets of an HSSF (.xls) workbook.
 * export queues each set with a generated sheet name and a snapshot of export flags; saveTo then
 * runs exportSheets, which builds one sheet per queued set in queue order, copying column widths,
 * row heights, styles, merged regions and display text, and then writes the workbook. Before each
 * sheet is built, its stored options are copied into shared instance flags, and exportSheet reads
 * those fields rather than taking them as arguments. setFilePassword takes effect only before the
 * first export call.
 */
package com.valtavan.ide.gex;

import com.valtavan.cellset.datamodel.CalcCellSet;
import com.valtavan.cellset.datamodel.NormalCell;
import com.valtavan.common.Area;
import com.valtavan.common.Logger;
import com.valtavan.common.MessageManager;
import com.valtavan.dm.Context;
import com.valtavan.dm.print.PrintSetupCalc;
import com.valtavan.excel.ExcelColor;
import com.valtavan.excel.ExcelPalette;
import com.valtavan.excel.ExcelUtil;
import com.valtavan.ide.gex.control.CellSetParser;
import com.valtavan.ide.gex.resources.IdeGexMessage;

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

public class ExcelGex
{
	private static int counter = 0;
	private HSSFWorkbook workbook;
	private ArrayList sets = new ArrayList();
	private ArrayList sheetNames = new ArrayList();
	private ArrayList exportOptions = new ArrayList();
	private ArrayList pending = new ArrayList();
	private int startIndex = 1;
	private String filePassword;
	private boolean exportHiddenRows = true;
	private boolean exportHiddenCols = true;
	private boolean exportURL = true;
	private boolean fullPaged = false;
	private int dispRatio = 100;
	private final int maxRows = 65535;
	private boolean exportFormula = false;
	private Locale locale = Locale.CHINESE;
	private MessageManager messages = IdeGexMessage.get();

	/**
	 * exportSheet multiplies row heights by this same factor and rounds up: height 20 gives
	 * ceil(392.4) = 393 units for setHeight.
	 */
	public static final float TRANS_CONSTANT_ROW=19.62f;
	/**
	 * exportSheet multiplies column widths by this same factor and rounds up: width 80 gives
	 * ceil(3419.2) = 3420 units for setColumnWidth.
	 */
	public static final float TRANS_CONSTANT_COL=42.74f;

	public ExcelGex()
	{
		this.workbook = new HSSFWorkbook();
	}

	private short transColor(int color, ExcelPalette xlPalette) {
		return ExcelColor.transColor(color, xlPalette);
	}

	/**
	 * Index i of sets, sheetNames and exportOptions always refers to the same sheet. The styles,
	 * formats and styleHash collections are passed to every sheet, so they accumulate across
	 * sheets. Each sheet starts at row 0, column 0.
	 */
	private void exportSheets(ExcelPalette palette) throws Exception
	{
		// A null password, or one that is blank after trimming, leaves the workbook unprotected.
		if (this.filePassword != null && this.filePassword.trim().length() > 0)
			this.workbook.writeProtectWorkbook(this.filePassword.trim(), "");
		this.workbook.setFormatFontStyle(this.messages.getMessage("excelgex.font"), (short) 12);
		Hashtable styleHash = new Hashtable();

		ArrayList styles = new ArrayList();
		ArrayList formats = new ArrayList();
		int i = 0;
		for (int size = this.sets.size(); i < this.sets.size(); i++)
		{
			HSSFSheet sheet = this.workbook.createSheet((String) this.sheetNames.get(i));
			CalcCellSet set = (CalcCellSet) this.sets.get(i);
			ExportOptions options = (ExportOptions) this.exportOptions.get(i);

			// exportSheet reads these fields, so they must be set from this sheet's options before
			// it runs. exportFormula is not copied and keeps its current instance value.
			this.exportHiddenRows = options.exportHiddenRows;
			this.exportHiddenCols = options.exportHiddenCols;
			this.exportURL = options.exportURL;
			this.fullPaged = options.fullPaged;

			int[] pos = exportSheet(sheet, set, styles, formats, 0, (short) 0, styleHash, palette);

			sheet.getPrintSetup().setLeftToRight(true);
			// pos[1] is the last written column and pos[0] is the last written row, so the print
			// area runs from A1 to the last written cell.
			this.workbook.setPrintArea(i, 0, pos[1], 0, pos[0]);
		}
	}

	/**
	 * Decides whether this cell should carry the merged region, meaning it is the first cell of
	 * the merge that will actually be exported. When hidden rows and hidden columns are both
	 * exported, that is the top-left corner. Otherwise it is the first visible row or column.
	 * Unmerged cells return false, and so do merges that have no visible cell in the direction
	 * that is needed.
	 */
	private boolean isVisibleMergeStart(CellSetParser cellset, int rowNum, int colNum, boolean exportHiddenRows,
			boolean exportHiddenCols)
	{
		if (!cellset.isMerged(rowNum, colNum))
		{
			return false;
		}
		Area mergeArea = cellset.getMergedArea(rowNum, colNum);
		int beginRow = mergeArea.getBeginRow();
		int beginCol = mergeArea.getBeginCol();
		if ((exportHiddenRows) && (exportHiddenCols))
		{
			if ((rowNum == beginRow) && (colNum == beginCol))
			{
				return true;
			}
			return false;
		}

		int endRow = mergeArea.getEndRow();
		int endCol = mergeArea.getEndCol();
		int i;
		// Only hidden rows are kept, so the start is the first visible column on the merge's begin
		// row. Example: merge rows 2-4 and columns 3-5 with column 3 hidden; the start is (2,4).
		if (exportHiddenRows)
		{
			for (i = beginCol; i <= endCol; i++)
			{
				if (cellset.isColVisible(i))
				{
					if ((rowNum == beginRow) && (colNum == i))
					{
						return true;
					}
					return false;
				}
			}
			return false;
		}
		// Only hidden columns are kept, so the start is the first visible row in the merge's begin
		// column.
		if (exportHiddenCols)
		{
			for (i = beginRow; i <= endRow; i++)
			{
				if (cellset.isRowVisible(i))
				{
					if ((rowNum == i) && (colNum == beginCol))
					{
						return true;
					}
					return false;
				}
			}
			return false;

		}

		// Neither kind is kept, so the start is the first visible column of the first row that has
		// one. A visible row with no visible column moves the search to the next row.
		for (i = beginRow; i <= endRow; i++)
		{
			if (cellset.isRowVisible(i))
			{
				for (int j = beginCol; j <= endCol; j++)
				{
					if (cellset.isColVisible(j))
					{
						return ((rowNum == i) && (colNum == j));
					}
				}
			}
		}

		return false;
	}

	/**
	 * Uses the parser's display text first and falls back to ExcelUtil.getValue. A null cell, or
	 * any Throwable, yields "".
	 */
	private String getCellText(CellSetParser cellset, NormalCell cell)
	{
		if (cell == null)
			return "";
		try
		{
			String text = cellset.getDispText(cell.getRow(), cell.getCol());
			if (text != null)
				return text;
			return ExcelUtil.getValue(cell);
		}
		catch (Throwable e)
		{
		}
		return "";
	}

	/**
	 * Width and height are the right-minus-left and bottom-minus-top differences. fillRect paints
	 * nothing when either difference is zero or negative.
	 */
	private void fillCellBackground(Graphics2D g2, int backgroundColor, int left, int top, int right, int bottom)
	{
		if (backgroundColor == 16777215)
			backgroundColor = -1;
		Color c = new Color(backgroundColor);
		try
		{
			g2.setColor(c);
			g2.fillRect(left, top, right - left, bottom - top);
		}
		catch (Exception e)
		{
			e.printStackTrace(System.out);
		}
	}

	/**
	 * The three lists grow together, so one index addresses the set, its options and its name. The
	 * shared flags are first forced to URLs on, hidden rows and columns off, and not full-paged.
	 * They are then snapshotted, together with the current exportFormula, into the options.
	 */
	private void addSheet(String sheetName, CalcCellSet cellset)
	{
		this.exportURL = true;
		this.exportHiddenRows = false;
		this.exportHiddenCols = false;
		this.fullPaged = false;
		PrintSetupCalc pss = cellset.getPrintSetup();
		if (pss == null)
		{
			pss = new PrintSetupCalc();
		}
		ExportOptions options = new ExportOptions(this.exportHiddenRows, this.exportHiddenCols, this.exportFormula,
				this.exportURL, this.fullPaged);
		this.sets.add(cellset);
		this.exportOptions.add(options);
		// Names longer than 31 characters become their first 28 characters plus "...". For
		// example, a 40-character name becomes 31 characters.
		if ((sheetName != null) && (sheetName.length() > 31))
		{
			sheetName = sheetName.substring(0, 28) + "...";
			Logger.warn("Excel Sheet Name's length is out of range(32)!");
		}
		this.sheetNames.add(sheetName);
	}

	/**
	 * Writes one cell set into the sheet starting at row sr and column sc. It returns {last
	 * written row index, last written column index}. Cell-set rows and columns are 1-based, while
	 * sheet indexes are 0-based. A hidden row or column is written, and marked hidden, only when
	 * its export flag or exportFormula is on; otherwise it is skipped. Because of this, r and c
	 * advance only for written rows and columns.
	 */
	private int[] exportSheet(HSSFSheet sheet, CalcCellSet calcCellSet, ArrayList styles, ArrayList formats, int sr, short sc, Hashtable styleHash, ExcelPalette palette)
	{
		CellSetParser cellset = new CellSetParser(calcCellSet);

		int rowCount = cellset.getRowCount();
		int colCount = cellset.getColCount();
		// The increment lets the loops that test "< colCount" cover columns 1 through the original
		// count inclusive.
		colCount++;

		// Page header and footer rows are left out. Example: with 31 rows, a header on rows 1-2
		// and a footer on rows 30-31, rows 3 to 29 are exported.
		int beginPageRow = 1;
		int endPageRow = rowCount;
		Area pageHeaderArea = cellset.getPageHeader();
		Area pageFooterArea = cellset.getPageFooter();
		if (pageHeaderArea != null)
		{
			beginPageRow = pageHeaderArea.getEndRow() + 1;
		}
		if (pageFooterArea != null)
		{
			endPageRow = pageFooterArea.getBeginRow() - 1;
		}
		HSSFPatriarch patr = null;

		short c = sc;
		for (short colIndex = 1; colIndex < colCount; colIndex = (short)(colIndex+1))
		{
			float colWidth = cellset.getColWidth(colIndex);
			short wid = (short) (Math.ceil(colWidth * 42.74f));

			boolean isVisibleCol = cellset.isColVisible(colIndex);
			if (!isVisibleCol)
			{
				// A skipped column uses no sheet column. A kept hidden column is still given its
				// width.
				if ((!this.exportHiddenCols) && (!this.exportFormula))
				{
					continue;
				}
				sheet.setColumnHidden(c, true);
			}
			
			sheet.setColumnWidth(c++, wid);
		}

		int r = sr;

		Context ctx = new Context();

		for (int rowIndex = beginPageRow; rowIndex <= endPageRow; rowIndex++)
		{
			HSSFRow row = null;

			float rowHeight = cellset.getRowHeight(rowIndex);

			short hg = (short) (Math.ceil(rowHeight * 19.62f));

			boolean isRowVisible = cellset.isRowVisible(rowIndex);
			if (!isRowVisible)
			{
				// A kept hidden row is created with zero height. A skipped row uses no sheet row.
				if ((!this.exportHiddenRows) && (!this.exportFormula))
				{
					continue;
				}
				row = sheet.createRow(r);
				row.setZeroHeight(true);
			}
			if (row == null)
			{
				row = sheet.createRow(r);
			}
			row.setHeight(hg);

			c = sc;

			// This loop must skip exactly the same columns as the width pass, so that c lines up
			// with the widths set above.
			for (int col = 1; col < colCount; col++)
			{
				boolean isVisibleCol = cellset.isColVisible(col);
				if ((!isVisibleCol) && (!this.exportHiddenCols) && (!this.exportFormula))
				{
					continue;
				}

				// Every included column gets a cell and a style, including merge cells that are
				// not the start. Those cells are left without a value.
				HSSFCell cell = row.createCell(c);

				NormalCell cc = (NormalCell) calcCellSet.getCell(rowIndex, col);

				HSSFCellStyle style = ExcelUtil.getStyle(cc, this.workbook, styles, formats, styleHash, palette, this.exportFormula, getCellText(cellset, cc), cellset.getFormat(rowIndex, col));

				cell.setCellStyle(style);
				if (cellset.isMerged(rowIndex, col))
				{
					// A cell that is not the start of its merge only advances c. At the start, the
					// region spans the exported rows and columns. Example: rowSpan 2 and colSpan 3
					// at r=5, c=1 cover rows 5-6 and columns 1-3.
					if (!isVisibleMergeStart(cellset, rowIndex, col, this.exportHiddenRows || this.exportFormula, this.exportHiddenCols || this.exportFormula))
					{
						c = (short)(c+1);
						continue;
					}
					int colSpan = cellset.getColSpan(rowIndex, col, this.exportHiddenCols || this.exportFormula);
					int rowSpan = cellset.getRowSpan(rowIndex, col, this.exportHiddenRows || this.exportFormula);
					if ((colSpan > 1) || (rowSpan > 1))
					{
						sheet.addMergedRegion(new Region(r, (short)c, r + rowSpan - 1, (short) (c + colSpan - 1)));
					}
				}

				// Text is written only for non-null cells on visible rows, or when exportFormula
				// is on. Other cells on hidden rows keep only their style.
				if ((cc != null) && ((isRowVisible) || (this.exportFormula)))
				{
					String description = "";
					if ((description != null) && (description.trim().length() > 0))
					{
						if (patr == null)
						{
							patr = sheet.createDrawingPatriarch();
						}

						HSSFComment comment = null;
						comment = patr.createComment(new HSSFClientAnchor(0, 0, 1023, 255, (short) colCount, rowCount + 1, (short) (colCount + 1), rowCount + 2));
						comment.setString(new HSSFRichTextString(description));
						comment.setAuthor("report4");
						cell.setCellComment(comment);
					}

					String url = "";
					if ((this.exportURL) && (url != null) && (url.trim().length() > 0))
					{
						HSSFHyperlink link = new HSSFHyperlink(1);
						link.setAddress(url);
						cell.setHyperlink(link);
					}

					cell.setCellValue(cellset.getDispText(rowIndex, col));
					// Type 1 is HSSFCell.CELL_TYPE_STRING, so the display text is stored as a
					// string.
					cell.setCellType(1);
				}

				c++;
			}

			// The first output row gets an extra cell holding a single space, placed just after
			// the last written column.
			if (r == 0)
			{
				HSSFCell cell = row.createCell((short)c);
				cell.setCellValue(" ");
			}
			if (r == -1)
			{
				break;
			}
			r++;
		}

		// A negative ratio gives a zoom of 3/4. Otherwise the ratio is a percentage: 150 gives
		// 150/100.
		if (this.dispRatio < 0)
		{
			sheet.setZoom(3, 4);
		}
		else
			sheet.setZoom(this.dispRatio, 100);
		HSSFPrintSetup printSetup = sheet.getPrintSetup();
		printSetup.setHResolution((short) 600);
		// Every sheet gets 600 horizontal resolution, paper size 9 (A4 in HSSFPrintSetup) and
		// landscape orientation.
		short paper = 9;
		if (9 == 256)
		{
			paper = 9;
			PrintSetupCalc pss = calcCellSet.getPrintSetup();
			if (pss != null)
				paper = pss.getPaper();
		}
		printSetup.setPaperSize(paper);
		if (0 == 0)
			printSetup.setLandscape(true);
		else
		{
			printSetup.setLandscape(false);
		}
		// r and c end one past the last written row and column. If no row is written, pos[0] is
		// sr-1, which is -1 for sheets starting at row 0.
		int[] pos = new int[2];
		pos[0] = (r - 1);
		pos[1] = (c - 1);

		return pos;
	}

	/**
	 * Converts millimetres to inches at 25.4 mm per inch: 20 mm gives about 0.787.
	 */
	private void setMarginMm(HSSFSheet sheet, short pos, double margin)
	{
		sheet.setMargin(pos, margin / 25.4D);
	}

	/**
	 * Applies the same default font and size that exportSheets sets.
	 */
	public void createWorkbook()
			throws Exception
	{
		this.workbook.setFormatFontStyle(this.messages.getMessage("excelgex.font"), (short) 12);
	}

	public void export(CalcCellSet set)
	{
		// Each call adds another sheet, named "Sheet1", "Sheet2", ... in call order.
		addSheet("Sheet" + (this.sets.size() + 1), set);
	}

	public int getDispRatio()
	{
		return this.dispRatio;
	}

	public String getFilePassword()
	{
		return this.filePassword;
	}

	public boolean getFomulaExported()
	{
		return this.exportFormula;
	}

	public static void main(String[] args) throws Throwable
	{
		ExcelGex xlsExport = null;
		int i = 0;
	}

	/**
	 * Restores formula export off, hidden rows and columns on, and no password. Sets that are
	 * already queued keep their stored options.
	 */
	public void resetExport()
	{
		this.exportFormula = false;
		this.exportHiddenRows = true;
		this.exportHiddenCols = true;
		this.filePassword = null;
	}

	/**
	 * Errors while building sheets are only printed, and writing continues, so a partially built
	 * workbook can still be written. Write errors are rethrown as RuntimeException. The stream is
	 * not closed here.
	 */
	public void saveTo(OutputStream out)
	{
		HSSFPalette pa = this.workbook.getCustomPalette();

		ExcelPalette palette = new ExcelPalette(pa);
		try
		{
			exportSheets(palette);
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}

		// Re-applies each queued name by index. These are the same names the sheets were created
		// with.
		if ((this.sheetNames != null) && (this.sheetNames.size() > 0))
		{
			int sheetSize = this.sheetNames.size();
			for (int i = 0; i < sheetSize; i++)
			{
				String name = (String) this.sheetNames.get(i);
				this.workbook.setSheetName(i, name);
			}
		}
		
		try
		{
			this.workbook.write(out);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * Opening errors are printed, not thrown. The file is closed in finally even when
	 * saveTo(OutputStream) throws its RuntimeException.
	 */
	public void saveTo(String fileName)
	{
		FileOutputStream stream = null;
		try
		{
			stream = new FileOutputStream(fileName);
			saveTo(stream);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (stream != null)
				try
				{
					stream.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
		}
	}

	public void setDispRatio(int r)
	{
		this.dispRatio = r;
	}

	/**
	 * The password is ignored once any set has been queued by export.
	 */
	public void setFilePassword(String password)
	{
		if (this.sets.size() < 1)
			this.filePassword = password;
	}

	public void setFomulaExported(boolean exportFormula)
	{
		this.exportFormula = exportFormula;
	}

	public void setLocale(Locale locale)
	{
		this.locale = locale;
	}

	/**
	 * Holds visibility and export flags. The five-argument constructor sets every field except
	 * exportURL, which keeps its initial true.
	 */
	private class Format
	{
		private boolean showRows = true;
		private boolean showCols = true;
		private boolean exportURL = true;
		private boolean fullPaged = false;
		private boolean exportFormula = false;

		private Format(boolean row, boolean col, boolean exp, boolean exportURL, boolean fullPaged)
		{
			this.showRows = row;
			this.showCols = col;
			this.exportFormula = exp;
			this.fullPaged = fullPaged;
		}

		private Format()
		{
		}
	}

	/**
	 * Per-sheet snapshot of export flags, built by addSheet and copied back into the outer fields
	 * by exportSheets.
	 */
	private class ExportOptions
	{
		private boolean exportFormula;
		private boolean exportHiddenRows;
		private boolean exportHiddenCols;
		private boolean exportURL;
		private boolean fullPaged;

		private ExportOptions()
		{
			this.exportFormula = false;
			this.exportHiddenRows = true;
			this.exportHiddenCols = true;
			this.exportURL = true;
			this.fullPaged = false;
		}

		// exportURL keeps its default value; the argument is not taken over
		private ExportOptions(boolean showRows, boolean showCols, boolean exp, boolean exportURL, boolean fullPaged)
		{
			this.exportFormula = false;
			this.exportHiddenRows = true;
			this.exportHiddenCols = true;
			this.exportURL = true;
			this.fullPaged = false;

			// showRows becomes exportHiddenRows and showCols becomes exportHiddenCols.
			this.exportHiddenRows = showRows;
			this.exportHiddenCols = showCols;
			this.exportFormula = exp;
			this.fullPaged = fullPaged;
		}
	}
}
