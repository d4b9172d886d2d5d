/*
 * Checks that a CellSetEx grid saved to a byte stream, by ExcelReport or by ExcelOLAP, reads back
 * through POI's HSSFWorkbook with its values, merged regions, fonts, borders, alignment, print
 * area, column widths and number formats. Each test fills cells through the cell helper, saves
 * into a ByteArrayOutputStream and reopens those bytes to inspect sheet 0. The last test checks
 * that a failing export throws and leaves the stream empty.
 */
package com.valtavan.excel;

import static org.junit.Assert.*;

import com.valtavan.common.Area;
import com.valtavan.olap.model.CellSetEx;
import com.valtavan.olap.model.CubeCell;
import java.awt.Color;
import java.io.*;
import org.apache.poi.hssf.usermodel.*;
import org.apache.poi.hssf.util.HSSFColor;
import org.junit.Test;

/** A grid shown by the analysis views is written as an .xls: texts, merges, fonts and borders. */
public class ExcelReportTest {
	/**
	 * Sets the value and clears the need-calc flag on the grid's own CubeCell, then returns that
	 * cell so a test can go on styling it.
	 */
	private static CubeCell cell(CellSetEx cs, int r, int c, Object value) {
		CubeCell cc = cs.getCubeCell(r, c);
		cc.setValue(value);
		cc.setNeedCalc(false);
		return cc;
	}

	@Test public void gridIsWrittenAsXls() throws Exception {
		CellSetEx cs = new CellSetEx(2, 2);
		CubeCell title = cell(cs, 1, 1, "销售");
		// The area (1,1)-(1,2) spans both cells of row 1; putting the same cell object at (1,2)
		// lets both positions of the merge hold it, and the sheet still gets a single merged
		// region.
		title.setMergedArea(new Area(1, 1, 1, 2));
		title.setBold(true);
		title.setForeColor(Color.RED);
		// Alignment 1 comes out as ALIGN_CENTER, as the assertion below checks.
		title.setHAlign((byte) 1);
		cs.setCell(1, 2, title);
		cell(cs, 2, 1, "E");
		cell(cs, 2, 2, 12);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		new ExcelReport(cs).saveTo(bos);

		HSSFWorkbook wb = new HSSFWorkbook(new ByteArrayInputStream(bos.toByteArray()));
		HSSFSheet sheet = wb.getSheetAt(0);
		assertEquals(1, sheet.getNumMergedRegions());
		assertEquals("A1:B1", sheet.getMergedRegion(0).formatAsString());
		HSSFCell a1 = sheet.getRow(0).getCell(0);
		assertEquals("销售", a1.getStringCellValue());
		assertEquals(HSSFCellStyle.ALIGN_CENTER, a1.getCellStyle().getAlignment());
		// No border is set on this cell, so the thin top border comes from the exporter's own cell
		// style.
		assertEquals(HSSFCellStyle.BORDER_THIN, a1.getCellStyle().getBorderTop());
		HSSFFont font = a1.getCellStyle().getFont(wb);
		assertEquals(HSSFFont.BOLDWEIGHT_BOLD, font.getBoldweight());
		assertEquals(HSSFColor.RED.index, font.getColor());
		// The integer 12 reads back through getStringCellValue, so this number is written as a
		// text cell.
		assertEquals("12", sheet.getRow(1).getCell(1).getStringCellValue());
		assertEquals("E", sheet.getRow(1).getCell(0).getStringCellValue());
	}

	@Test public void largeGridIsWrittenWholeWithinItsPrintArea() throws Exception {
		// Each value is r*100+c, so the last cell holds 70*100+60 = 7060 at zero-based row 69,
		// column 59; column 60 is BH (26 for A–Z, 26 for AA–AZ, then BA–BH), which closes the
		// print area.
		CellSetEx cs = new CellSetEx(70, 60);
		for (int r = 1; r <= 70; r++)
			for (int c = 1; c <= 60; c++) cell(cs, r, c, r * 100 + c);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		new ExcelReport(cs).saveTo(bos);

		HSSFWorkbook wb = new HSSFWorkbook(new ByteArrayInputStream(bos.toByteArray()));
		assertEquals("7060", wb.getSheetAt(0).getRow(69).getCell(59).getStringCellValue());
		assertEquals("Sheet1!$A$1:$BH$70", wb.getPrintArea(0));
	}

	// a hidden column is not written, so widths, merges and the print area close up after it
	@Test public void analysisSkipsHiddenColumns() throws Exception {
		CellSetEx cs = new CellSetEx(1, 3);
		// With column 1 hidden, grid columns 2 and 3 become sheet columns A and B: the merge
		// (1,2)-(1,3) turns into A1:B1, the print area ends at B1, and the width 100 given to
		// column 2 lands on sheet column 0 in POI's width units.
		cs.getColCell(1).setVisible(false);
		cs.getColCell(2).setWidth(100);
		cell(cs, 1, 1, "x");
		cell(cs, 1, 2, "E").setMergedArea(new Area(1, 2, 1, 3));
		cs.setCell(1, 3, cs.getCubeCell(1, 2));
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		new com.valtavan.olap.model.ExcelOLAP(cs).saveTo(bos);

		HSSFWorkbook wb = new HSSFWorkbook(new ByteArrayInputStream(bos.toByteArray()));
		assertEquals("A1:B1", wb.getSheetAt(0).getMergedRegion(0).formatAsString());
		assertEquals("Sheet1!$A$1:$B$1", wb.getPrintArea(0));
		assertEquals(4274, wb.getSheetAt(0).getColumnWidth(0));
	}

	@Test public void decimalsGetANumberFormat() throws Exception {
		CellSetEx cs = new CellSetEx(1, 1);
		// A value with decimals gets the "0.00" data format; 3.25 has two decimals.
		cell(cs, 1, 1, 3.25);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		new com.valtavan.olap.model.ExcelOLAP(cs).saveTo(bos);

		HSSFWorkbook wb = new HSSFWorkbook(new ByteArrayInputStream(bos.toByteArray()));
		assertEquals("0.00", wb.getSheetAt(0).getRow(0).getCell(0).getCellStyle().getDataFormatString());
	}

	// a cell of another type stops the export with its error, and no half workbook is written
	@Test public void analysisExportFailureReachesTheCaller() {
		CellSetEx cs = new CellSetEx(1, 1);
		// A PgmNormalCell is put where a CubeCell is expected, so ExcelOLAP.saveTo throws a
		// RuntimeException, and the stream size must stay 0.
		cs.setCell(1, 1, new com.valtavan.cellset.datamodel.PgmNormalCell());
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		assertThrows(RuntimeException.class, () -> new com.valtavan.olap.model.ExcelOLAP(cs).saveTo(bos));
		assertEquals(0, bos.size());
	}
}
