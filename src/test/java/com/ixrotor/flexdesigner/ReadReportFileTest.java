/*
 * Checks ReadReportFile against files in a fresh copy of the shipped web root, set before each
 * test: readReport opens a .raq saved under the context main folder, answers null for the name new
 * and throws for an empty file, and importEXCEL turns a workbook's non-empty sheets into ReportXML
 * objects. importSheet builds the same styled sheet in either format, so both import tests check
 * one set of expected values.
 */
package com.ixrotor.flexdesigner;

import static org.junit.Assert.*;

import com.ixbeto.report4.model.ReportDefine;
import com.ixbeto.report4.usermodel.Area;
import com.ixbeto.report4.usermodel.Context;
import com.ixbeto.report4.util.ReportUtils;
import com.ixrotor.common.util.Base64Util;
import com.ixrotor.flexdesigner.vo.*;
import com.ixrotor.schedule.utils.PathUtils;
import com.ixrotor.schedule.utils.TestWebRoot;
import com.ixrotor.utils.NGRPathUtils;
import java.io.*;
import java.util.List;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.*;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

/** The designer opens a saved report and imports .xls and .xlsx sheets as designer reports. */
public class ReadReportFileTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Before public void webRoot() throws IOException {
		TestWebRoot.use(TestWebRoot.copyShipped(tmp.getRoot().toPath()), "/demo");
	}

	/**
	 * Rows and cells are read by zero-based list position, not by report coordinates.
	 */
	private static CellXML cell(ReportXML rx, int row, int col) {
		return (CellXML) ((RowXML) rx.getRows().get(row)).getCells().get(col);
	}

	@Test public void savedReportOpensInDesigner() throws Exception {
		ReportDefine rd = new ReportDefine(1, 2);
		rd.getCell(1, (short) 1).setValue("销售");
		// Both cells of the merge carry the same area, A1:B1, which reads back as a column span of
		// 2.
		Area a = new Area(1, (short) 1, 1, (short) 2);
		rd.getCell(1, (short) 1).setMergedArea(a);
		rd.getCell(1, (short) 2).setMergedArea(a);
		File f = new File(PathUtils.getAppPhyPath() + Context.getMainDir() + "/t.raq");
		f.getParentFile().mkdirs();
		try (OutputStream os = new FileOutputStream(f)) { ReportUtils.write(os, rd); }
		ReportXML[] back = new ReadReportFile().readReport(Base64Util.Base64Encode("t"), "u", null, "freedom", null, Context.getMainDir());
		assertEquals("销售", cell(back[0], 0, 0).getValue());
		assertEquals("2", cell(back[0], 0, 0).getColSpan());
	}

	@Test public void unreadableReportIsNotOpenedAsNew() throws Exception {
		ReadReportFile rrf = new ReadReportFile();
		// The name new answers null instead of a blank report.
		assertNull(rrf.readReport(Base64Util.Base64Encode("new"), "u", null, "freedom", null, Context.getMainDir()));
		File f = new File(PathUtils.getAppPhyPath() + Context.getMainDir() + "/bad.raq");
		f.getParentFile().mkdirs();
		// An empty file holds no readable report; reading it must throw a RuntimeException rather
		// than answer a new report.
		f.createNewFile();
		try {
			rrf.readReport(Base64Util.Base64Encode("bad"), "u", null, "freedom", null, Context.getMainDir());
			fail();
		} catch (RuntimeException e) {
		}
	}

	private void importSheet(Workbook wb, String fileName) throws Exception {
		Sheet sheet = wb.createSheet("销售");
		// An empty second sheet, which the import leaves out, so exactly one report comes back.
		wb.createSheet("空");
		Font red = wb.createFont(); red.setColor(IndexedColors.RED.getIndex()); red.setBoldweight(Font.BOLDWEIGHT_BOLD);
		// Only the bottom border is set, so it comes back as 0.0,0.0,1.5,0.0 with 1.5 in the third
		// place.
		CellStyle title = wb.createCellStyle(); title.setFont(red); title.setBorderBottom(CellStyle.BORDER_MEDIUM);
		title.setFillPattern(CellStyle.SOLID_FOREGROUND); title.setFillForegroundColor(IndexedColors.YELLOW.getIndex());
		CellStyle money = wb.createCellStyle(); money.setDataFormat(wb.createDataFormat().getFormat("#,##0.00"));
		Row r = sheet.createRow(0);
		r.createCell(0).setCellValue("标题");
		r.getCell(0).setCellStyle(title);
		// Merges A1:B1, so the title reads back with column span 2.
		sheet.addMergedRegion(new CellRangeAddress(0, 0, 0, 1));
		r = sheet.createRow(1);
		r.createCell(0).setCellValue(1234.5);
		r.getCell(0).setCellStyle(money);
		// A formula cell becomes a value expression, A2*2, not a value.
		r.createCell(1).setCellFormula("A2*2");
		RichTextString rich = wb.getCreationHelper().createRichTextString("ab");
		// Characters 1 to 2 of "ab", only b, get the red bold font, which comes back as font and b
		// tags around that letter.
		rich.applyFont(1, 2, red);
		sheet.createRow(2).createCell(0).setCellValue(rich);
		// Written into the import folder, where importEXCEL looks it up by file name.
		File f = new File(PathUtils.getAppPhyPath() + NGRPathUtils.getImportExcel() + fileName);
		f.getParentFile().mkdirs();
		try (OutputStream os = new FileOutputStream(f)) { wb.write(os); }

		List<ReportXML[]> sheets = new ReadReportFile().importEXCEL(fileName, null, "u");
		assertEquals(1, sheets.size());
		ReportXML rx = sheets.get(0)[0];
		assertEquals("销售", rx.getSheet().getName());
		assertTrue(rx.getNotes().endsWith("fromExcel"));
		CellXML t = cell(rx, 0, 0);
		assertEquals("标题", t.getValue());
		assertEquals("2", t.getColSpan());
		assertEquals("true", t.getBold());
		assertEquals("FF0000", t.getForeColor());
		assertEquals("FFFF00", t.getBackColor());
		assertEquals("0.0,0.0,1.5,0.0", t.getBorderWidth());
		assertEquals("1234.5", cell(rx, 1, 0).getValue());
		assertEquals("#,##0.00", cell(rx, 1, 0).getFormat());
		// No alignment is set in the sheet, yet the number is expected with halign "2".
		assertEquals("2", cell(rx, 1, 0).getHalign());
		assertEquals("A2*2", cell(rx, 1, 1).getValueExp());
		assertTrue(cell(rx, 2, 0).getValue(), cell(rx, 2, 0).getValue().matches(".*a.*color=\"#FF0000\"><b>b</b></font>"));
	}

	@Test public void xlsImportsAsDesignerReport() throws Exception {
		importSheet(new HSSFWorkbook(), "t.xls");
	}

	@Test public void xlsxImportsAsDesignerReport() throws Exception {
		importSheet(new XSSFWorkbook(), "t.xlsx");
	}
}
