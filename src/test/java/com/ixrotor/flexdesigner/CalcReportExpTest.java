package com.ixrotor.flexdesigner;

import static org.junit.Assert.*;

import com.ixbeto.report4.model.ReportDefine2;
import com.ixbeto.report4.usermodel.BuiltinDataSetConfig;
import com.ixbeto.report4.usermodel.DataSetMetaData;
import com.ixbeto.report4.util.ReportUtils;
import com.ixrotor.schedule.utils.TestWebRoot;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** 设计器计算表达式：在保存的报表后加一行，按报表计算，返回该格的值 */
public class CalcReportExpTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test public void expressionCalculatedAgainstASavedReport() throws Exception {
		TestWebRoot.use(TestWebRoot.copyShipped(tmp.getRoot().toPath()), "/demo");
		ReportDefine2 rd = new ReportDefine2(1, 2);
		rd.getCell(1, (short) 1).setValue(Integer.valueOf(1));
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
		assertTrue(new CalcReportExp().calc("A1+", f.getPath(), "/demo", "freedom", "A2").startsWith("error:"));
	}
}
