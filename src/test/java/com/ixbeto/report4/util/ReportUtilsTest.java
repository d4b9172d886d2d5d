/*
 * Writes report definitions and report groups with ReportUtils and reads them back. The tests
 * check that the bytes repeat exactly, shared merge areas stay shared, and expressions and data
 * set settings survive. salesReport builds the sample 2x2 report that most tests use. Reading by
 * name tries the file system first and then the initial context's ServletContext, and the reader
 * refuses classes that do not belong to the report model. Context.setInitCtx is static, so After
 * clears it.
 */
package com.ixbeto.report4.util;

import static org.junit.Assert.*;

import com.ixbeto.report4.model.ReportDefine;
import com.ixbeto.report4.model.ReportDefine2;
import com.ixbeto.report4.usermodel.Area;
import com.ixbeto.report4.usermodel.Context;
import com.ixbeto.report4.usermodel.DataSetMetaData;
import com.ixbeto.report4.usermodel.INormalCell;
import com.ixbeto.report4.usermodel.ReportGroup;
import com.ixbeto.report4.usermodel.ReportGroupItem;
import com.ixbeto.report4.usermodel.SQLDataSetConfig;
import com.ixbeto.report4.usermodel.SubReportConfig;
import com.ixbeto.report4.usermodel.SubReportMetaData;
import com.ixbeto.report4.usermodel.input.Validity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InvalidClassException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;

import org.junit.After;
import org.junit.Test;

public class ReportUtilsTest {
	@After
	public void clearInitCtx() {
		Context.setInitCtx(null);
	}

	/** 按SaveReport填写报表定义的方式建一张2x2的报表：合并的标题、带表达式的格、一个SQL数据集 */
	static ReportDefine2 salesReport() {
		ReportDefine2 rd = new ReportDefine2(2, 2);
		Map cp = new HashMap();
		// Stored as a single string in the custom properties map, so the round trip only needs it
		// to come back as the same text.
		cp.put("dataSetConfigJSON", "{\"dsFeature\":[{\"name\":\"ds1\"}]}");
		rd.setCustomProperties(cp);
		rd.getRowCell(2).setRowHeight(25);
		// Covers row 1 from column 1 to 2, and both cells get this same Area object.
		Area title = new Area(1, (short) 1, 1, (short) 2);
		rd.getCell(1, (short) 1).setValue("销售");
		rd.getCell(1, (short) 1).setMergedArea(title);
		rd.getCell(1, (short) 2).setMergedArea(title);
		INormalCell a2 = rd.getCell(2, (short) 1);
		a2.setBold(true);
		a2.getExpMap(true).put((byte) 40, "ds1.select(region)");
		rd.getCell(2, (short) 2).getExpMap(true).put((byte) 40, "ds1.sum(amount)");
		SQLDataSetConfig dsc = new SQLDataSetConfig();
		dsc.setName("ds1");
		dsc.setDataSourceName("demo");
		dsc.setSQL("select region, sum(amount) amount from sales group by region order by region");
		DataSetMetaData dsmd = new DataSetMetaData();
		dsmd.addDataSetConfig(dsc);
		rd.setDataSetMetaData(dsmd);
		return rd;
	}

	private static byte[] bytes(ReportDefine rd) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ReportUtils.write(bos, rd);
		return bos.toByteArray();
	}

	/** 写出的报表读回后与原来相同：再写一次字节不变，合并格仍共用一个区域 */
	@Test
	public void reportReadsBackEqual() throws Exception {
		byte[] written = bytes(salesReport());
		ReportDefine2 back = (ReportDefine2) ReportUtils.read(new ByteArrayInputStream(written));
		// Writing the read-back report again must give the same bytes, which catches any field
		// lost or changed along the way.
		assertArrayEquals(written, bytes(back));
		assertSame(back.getCell(1, (short) 1).getMergedArea(), back.getCell(1, (short) 2).getMergedArea());
		assertEquals("ds1.select(region)", back.getCell(2, (short) 1).getExpMap(false).get((byte) 40));
		assertEquals("demo", back.getDataSetMetaData().getDataSetConfig("ds1").getDataSourceName());
	}

	/** 按文件名读：先找文件，没有时在初始环境的应用里按资源路径找 */
	@Test
	public void readByFileNameThenAppResource() throws Exception {
		File f = File.createTempFile("part9", ".raq");
		f.deleteOnExit();
		final byte[] written = bytes(salesReport());
		Files.write(f.toPath(), written);
		assertEquals(2, ReportUtils.read(f.getPath()).getRowCount());
		Context init = new Context();
		// A dynamic proxy implements ServletContext. It returns a new stream over the written
		// bytes only for getResourceAsStream("/reportFiles/t.raq"), and null for every other call.
		init.setApplication((ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { ServletContext.class }, (p, m, a) -> "getResourceAsStream".equals(m.getName())
						&& "/reportFiles/t.raq".equals(a[0]) ? new ByteArrayInputStream(written) : null));
		Context.setInitCtx(init);
		// With no such file on disk, the read falls back to the application, where the name is
		// looked up with a leading slash.
		assertEquals(2, ReportUtils.read("reportFiles/t.raq").getColCount());
	}

	/** 报表组和其中的项、子报表、校验一并读回 */
	@Test
	public void reportGroupReadsBackEqual() throws Exception {
		ReportGroup rg = new ReportGroup();
		SubReportMetaData srm = new SubReportMetaData();
		SubReportConfig src = new SubReportConfig();
		src.setName("s1");
		src.setURL("a/s1.raq");
		srm.addSubReportConfig(src);
		rg.setReportMetaData(srm);
		ReportGroupItem item = new ReportGroupItem();
		item.setName("s1");
		// Parameter names and values are parallel arrays, so p takes arg1.
		item.setParams(new String[] { "p" }, new String[] { "arg1" });
		rg.addItem(item);
		ArrayList vs = new ArrayList();
		Validity v = new Validity();
		v.setExp("A1>0");
		vs.add(v);
		rg.setValidityList(vs);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ReportUtils.writeReportGroup(bos, rg);
		ReportGroup back = ReportGroup.read(new ByteArrayInputStream(bos.toByteArray()));
		ByteArrayOutputStream again = new ByteArrayOutputStream();
		ReportUtils.writeReportGroup(again, back);
		// Rewriting the read-back group must reproduce the bytes exactly.
		assertArrayEquals(bos.toByteArray(), again.toByteArray());
		assertEquals("arg1", back.getItem(0).getParamValues()[0]);
		assertEquals("a/s1.raq", back.getReportMetaData().getSubReportConfig(0).getURL());
	}

	/** 报表文件中只能有报表模型的类，别的类读时拒绝 */
	@Test(expected = InvalidClassException.class)
	public void foreignClassIsRefused() throws Exception {
		ReportDefine2 rd = salesReport();
		// File is serializable, so writing succeeds, and only the read must refuse it with
		// InvalidClassException.
		rd.getCustomProperties().put("x", new File("/tmp"));
		ReportUtils.read(new ByteArrayInputStream(bytes(rd)));
	}
}
