/*
 * Tests CalcReportExp.calc, which evaluates a designer expression against a saved .raq report and
 * answers the target cell's name in brackets followed by its value, or a text starting with
 * "error:". Each test first points the shared web root at a fresh copy of the shipped one under
 * the temporary folder, so saved and imported files land there and are removed with it. The second
 * test goes through Excel import and SaveReport, so it depends on both producing a report calc can
 * read.
 */
package com.ixrotor.flexdesigner;

import static org.junit.Assert.*;

import com.ixbeto.report4.model.ReportDefine;
import com.ixbeto.report4.model.ReportDefine2;
import com.ixbeto.report4.usermodel.BuiltinDataSetConfig;
import com.ixbeto.report4.usermodel.Context;
import com.ixbeto.report4.usermodel.DataSetMetaData;
import com.ixbeto.report4.util.ReportUtils;
import com.ixrotor.common.util.Base64Util;
import com.ixrotor.flexdesigner.vo.ReportXML;
import com.ixrotor.schedule.utils.PathUtils;
import com.ixrotor.schedule.utils.TestWebRoot;
import com.ixrotor.utils.NGRPathUtils;
import com.ixrotor.utils.SampleDataWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** 设计器计算表达式：在保存的报表后加一行，按报表计算，返回该格的值 */
public class CalcReportExpTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test public void expressionCalculatedAgainstASavedReport() throws Exception {
		// The same "/demo" name is passed to every calc call below.
		TestWebRoot.use(TestWebRoot.copyShipped(tmp.getRoot().toPath()), "/demo");
		ReportDefine2 rd = new ReportDefine2(1, 2);
		rd.getCell(1, (short) 1).setValue(Integer.valueOf(1));
		// B1 gets an expression summing ds1's amount column, 3+4=7, so with A1=1 the expected
		// A1+B1 is 1+7=8.
		rd.getCell(1, (short) 2).getExpMap(true).put((byte) 40, "ds1.sum(amount)");
		BuiltinDataSetConfig dsc = new BuiltinDataSetConfig();
		dsc.setName("ds1"); dsc.setDataSourceName(""); dsc.setColNames(new String[] { "amount" }); dsc.setColTypes(new byte[] { 1 });
		dsc.setValues(new String[][] { { "3" }, { "4" } });
		DataSetMetaData dsmd = new DataSetMetaData(); dsmd.addDataSetConfig(dsc); rd.setDataSetMetaData(dsmd);
		File f = tmp.newFile("r.raq");
		try (OutputStream os = new FileOutputStream(f)) {
			ReportUtils.write(os, rd);
		}
		assertEquals("[A2]8", new CalcReportExp().calc("A1+B1", f.getPath(), "/demo", "freedom", "A2"));
		// A truncated expression and an empty report file each come back as an error text rather
		// than an exception.
		assertTrue(new CalcReportExp().calc("A1+", f.getPath(), "/demo", "freedom", "A2").startsWith("error:"));
		assertTrue(new CalcReportExp().calc("A1", tmp.newFile("bad.raq").getPath(), "/demo", "freedom", "A2").startsWith("error:"));
	}

	/** 导入的Excel（公式作为表达式）在设计器中保存后，数值按数值计算 */
	@Test public void excelNumbersCalculateAsNumbers() throws Exception {
		TestWebRoot.use(TestWebRoot.copyShipped(tmp.getRoot().toPath()), "/demo");
		HSSFWorkbook wb = new HSSFWorkbook();
		Sheet sheet = wb.createSheet("s");
		sheet.createRow(1).createCell(1).setCellValue(120.5);
		sheet.createRow(2).createCell(1).setCellValue(200);
		sheet.createRow(3).createCell(1).setCellFormula("B2+B3");
		// importEXCEL takes a bare file name, so the workbook is written into the import folder
		// under the application path.
		File f = new File(PathUtils.getAppPhyPath() + NGRPathUtils.getImportExcel() + "x.xls");
		f.getParentFile().mkdirs();
		try (OutputStream os = new FileOutputStream(f)) {
			wb.write(os);
		}
		ReportXML rx = new ReadReportFile().importEXCEL("x.xls", null, "u").get(0)[0];
		String dir = Context.getMainDir() + "/flexdesigner/reportFiles";
		new SaveReport().save(rx, Base64Util.Base64Encode("x"), null, null, null, dir, new SampleDataWriter());
		String raq = PathUtils.getAppPhyPath() + dir + "/x.raq";
		// Row index 1 and cell index 1 are B2, so 120.5+200 gives 320.5; B4's imported formula
		// B2+B3 must give the same, which holds only if the imported numbers were saved as
		// numbers.
		assertEquals("[B5]320.5", new CalcReportExp().calc("B2+B3", raq, "/demo", "freedom", "B5"));
		assertEquals("[B5]320.5", new CalcReportExp().calc("B4", raq, "/demo", "freedom", "B5"));
	}
}
