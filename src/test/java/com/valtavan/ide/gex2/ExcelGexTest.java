package com.valtavan.ide.gex2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valtavan.cellset.datacalc.CalcCellSet;
import com.valtavan.ide.gex2.control.CellSetParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;

/**
 * A grid exported as a spreadsheet file and imported again, as the file tab's export and import do:
 * the cells come back showing what the grid showed.
 */
public class ExcelGexTest {
	@Test
	public void exportedGridImportsBack() throws Exception {
		CalcCellSet gex = new CalcCellSet(3, 3);
		gex.getCell(1, 1).setExpString("\"Region\"");
		gex.getCell(1, 2).setExpString("\"Sales\"");
		gex.getCell(2, 1).setExpString("\"North\"");
		gex.getCell(2, 2).setExpString("10+2.5");
		gex.getCell(3, 1).setExpString("\"South\"");
		gex.getCell(3, 1).setColMergedCount(2);
		gex.getCell(1, 3).setExpString("\"Notes\"");
		gex.getColCell(3).setVisible(false);

		File f = File.createTempFile("grid", ".xls");
		ExcelGex excel = new ExcelGex();
		excel.export(gex);
		excel.saveTo(f.getAbsolutePath());

		ExcelImporter importer = new ExcelImporter(f.getAbsolutePath());
		assertEquals(1, importer.getSheetCount());
		CalcCellSet back = importer.getCalcCellSet(0);
		CellSetParser parser = new CellSetParser(back);
		assertEquals("Region", parser.getDispText(1, 1));
		assertEquals("Sales", parser.getDispText(1, 2));
		assertEquals("North", parser.getDispText(2, 1));
		assertEquals("12.5", parser.getDispText(2, 2));
		assertEquals("South", parser.getDispText(3, 1));
		assertEquals(2, parser.getMergedArea(3, 1).getEndCol());
		// A hidden column is left out of the file.
		assertNull(back.getCell(1, 3).getExpString());
		f.delete();
	}

	// File > Import > Excel: a text cell of the workbook keeps its text as the cell's value.
	@Test
	public void textCellsImportAsValues() throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet ws = wb.createSheet("parts");
		ws.createRow(0).createCell(0).setCellValue("Item");
		ws.createRow(1).createCell(0).setCellValue(5);
		File f = File.createTempFile("parts", ".xls");
		FileOutputStream out = new FileOutputStream(f);
		wb.write(out);
		out.close();

		CalcCellSet back = new ExcelImporter(f.getAbsolutePath()).getCalcCellSet(0);
		assertNull(back.getCell(1, 1).getExpString());
		assertEquals("Item", back.getCell(1, 1).getValue());
		assertEquals(5, ((Number) back.getCell(2, 1).getValue()).intValue());
		f.delete();
	}

	// Two grids exported into one workbook become two sheets; neither is lost to a duplicate name.
	@Test
	public void twoExportedGridsMakeTwoSheets() throws Exception {
		CalcCellSet first = new CalcCellSet(1, 1);
		first.getCell(1, 1).setExpString("\"A\"");
		CalcCellSet second = new CalcCellSet(1, 1);
		second.getCell(1, 1).setExpString("\"B\"");
		File f = File.createTempFile("grids", ".xls");
		ExcelGex excel = new ExcelGex();
		excel.export(first);
		excel.export(second);
		excel.saveTo(f.getAbsolutePath());

		ExcelImporter importer = new ExcelImporter(f.getAbsolutePath());
		assertEquals(2, importer.getSheetCount());
		assertEquals("B", new CellSetParser(importer.getCalcCellSet(1)).getDispText(1, 1));
		f.delete();
	}

	// A formula cell whose stored result is text imports that text as the cell's value.
	@Test
	public void formulaTextResultImportsAsValue() throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFCell cell = wb.createSheet("names").createRow(0).createCell(0);
		cell.setCellFormula("\"Ann\"&\"e\"");
		cell.setCellValue("Anne");
		File f = File.createTempFile("names", ".xls");
		FileOutputStream out = new FileOutputStream(f);
		wb.write(out);
		out.close();

		CalcCellSet back = new ExcelImporter(f.getAbsolutePath()).getCalcCellSet(0);
		assertEquals("Anne", back.getCell(1, 1).getValue());
		f.delete();
	}

	// A file password set before the export write-protects the saved workbook.
	@Test
	public void filePasswordWriteProtectsWorkbook() throws Exception {
		ExcelGex excel = new ExcelGex();
		excel.setFilePassword("open1");
		excel.export(new CalcCellSet(1, 1));
		File f = File.createTempFile("locked", ".xls");
		excel.saveTo(f.getAbsolutePath());
		FileInputStream in = new FileInputStream(f);
		assertTrue(new HSSFWorkbook(in).isWriteProtected());
		in.close();
		f.delete();
	}
}
