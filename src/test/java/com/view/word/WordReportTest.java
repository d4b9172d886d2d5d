/*
 * Tests report output on small definitions built in code. The first test calculates a two-row
 * report over a built-in data set and expects the Word export to refuse to save it without a
 * licence. The other two tests build a PageBuilder straight from a definition and check its page
 * count: one for rows taller than a page that also cross a merged area, one for a print setup that
 * names no paper.
 */
package com.view.word;

import static org.junit.Assert.*;

import com.ixbeto.base4.resources.DataSetMessage;
import com.ixbeto.base4.util.ReportError;
import com.ixbeto.report4.model.ReportDefine2;
import com.ixbeto.report4.usermodel.Area;
import com.ixbeto.report4.usermodel.BuiltinDataSetConfig;
import com.ixbeto.report4.usermodel.Context;
import com.ixbeto.report4.usermodel.DataSetMetaData;
import com.ixbeto.report4.usermodel.Engine;
import com.ixbeto.report4.usermodel.IReport;
import com.ixbeto.report4.usermodel.PageBuilder;
import com.ixbeto.report4.usermodel.PrintSetup;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class WordReportTest {
	/** 计算后的报表：地区纵向展开，标题合并两列 */
	private static IReport calculated() {
		// Arguments are rows then columns, as the three-row, one-column definition below shows;
		// cells are 1-based.
		ReportDefine2 rd = new ReportDefine2(2, 2);
		rd.getCell(1, (short) 1).setValue("Sales");
		// Row 2 holds the expressions: column 1 expands over ds1's region values, column 2 takes
		// the amount of each.
		rd.getCell(2, (short) 1).getExpMap(true).put((byte) 40, "ds1.select(region)");
		rd.getCell(2, (short) 2).getExpMap(true).put((byte) 40, "ds1.amount");
		BuiltinDataSetConfig dsc = new BuiltinDataSetConfig();
		dsc.setName("ds1"); dsc.setColNames(new String[] { "region", "amount" }); dsc.setColTypes(new byte[] { 11, 1 });
		// Two data rows, so region expands into east and west.
		dsc.setValues(new String[][] { { "east", "12" }, { "west", "7" } });
		DataSetMetaData dsmd = new DataSetMetaData(); dsmd.addDataSetConfig(dsc); rd.setDataSetMetaData(dsmd);
		return new Engine(rd, new Context()).calc();
	}

	/** 没有授权时不导出 */
	@Test
	public void calculatedReportNotExportedWithoutLicence() throws Exception {
		WordReport word = new WordReport();
		// Export is expected to succeed; only saveTo is expected to throw the licence error.
		word.export(calculated());
		try {
			word.saveTo(new ByteArrayOutputStream());
			fail("exported without a licence");
		} catch (ReportError e) {
			// The message must equal the DataSetMessage licence text itself, not merely exist.
			assertEquals(DataSetMessage.get().getMessage("error.licenceError"), e.getMessage());
		}
	}

	/** 分页：放不下的行另起一页，跨页的合并区域在每页中只含本页的行 */
	@Test
	public void pagesSplitRowsAndClipMerges() {
		ReportDefine2 rd = new ReportDefine2(3, 1);
		Area a = new Area(1, (short) 1, 2, (short) 1);
		// Each of the three rows is 400 high; three pages means one row per page, with rows 1–2
		// merged across the first page break.
		for (int r = 1; r <= 3; r++) rd.getRowCell(r).setRowHeight(400);
		rd.getCell(1, (short) 1).setMergedArea(a);
		rd.getCell(2, (short) 1).setMergedArea(a);
		PageBuilder pb = new PageBuilder(rd);
		assertEquals(3, pb.getPageCount());
		assertEquals(1, pb.getPage(1).getRowCount());
		assertNull(pb.getPage(1).getCell(1, (short) 1).getMergedArea());
		// The split leaves the definition's own merge in place.
		assertNotNull(rd.getCell(1, (short) 1).getMergedArea());
	}

	/** 打印设置没有指定纸张时用缺省纸张，页边距仍按打印设置 */
	@Test
	public void marginsCountWithoutPaper() {
		ReportDefine2 rd = new ReportDefine2(2, 1);
		for (int r = 1; r <= 2; r++) rd.getRowCell(r).setRowHeight(300);
		PrintSetup ps = new PrintSetup();
		ps.setOrientation((byte) 1);
		ps.setTopMargin(100); ps.setBottomMargin(100);
		rd.setPrintSetup(ps);
		// With 100 top and bottom margins on the default paper, the two 300-high rows are expected
		// to fall on separate pages.
		assertEquals(2, new PageBuilder(rd).getPageCount());
	}
}
