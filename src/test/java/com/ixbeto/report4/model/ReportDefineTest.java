/*
 * Builds report definitions in code and checks that their content survives Java serialization and
 * row and column insertion. It also tests how CellLocation parses cell names. The first test fills
 * a ReportDefine2 the way the designer's save does, using the designer-side classes to convert the
 * validity, edit style and chart settings. It then writes the definition to an ObjectOutputStream,
 * reads it back and compares it field by field.
 */
package com.ixbeto.report4.model;

import static org.junit.Assert.*;

import com.ixbeto.report4.usermodel.Area;
import com.ixbeto.report4.usermodel.DataSetMetaData;
import com.ixbeto.report4.usermodel.INormalCell;
import com.ixbeto.report4.usermodel.SQLDataSetConfig;
import com.ixbeto.report4.usermodel.dmgraph.DMGraphProperty;
import com.ixbeto.report4.usermodel.graph.GraphSery;
import com.ixbeto.report4.usermodel.input.InputProperty;
import com.ixbeto.report4.usermodel.input.Validity;
import com.ixrotor.flexdesigner.GenUnLineValidFunc;
import com.ixrotor.flexdesigner.vo.CellXML;
import com.ixrotor.flexdesigner.vo.DMGraphProp;
import com.ixrotor.flexdesigner.vo.ExtendEditStyle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;

public class ReportDefineTest {

	/**
	 * 按SaveReport的做法填报表定义（设计器的统计图JSON、填报校验、扩展编辑风格由设计器端的类转换），
	 * 像SaveReport.save那样写成对象流再读回
	 */
	@Test
	public void reportFilledLikeSaveReportReadsBack() throws Exception {
		// Two rows by three columns, with rows and columns numbered from 1.
		ReportDefine2 rd2 = new ReportDefine2(2, 3);
		HashMap cp = new HashMap();
		cp.put("templatePath", "/t");
		rd2.setCustomProperties(cp);
		rd2.getRowCell(1).setRowHeight(30f);
		rd2.getColCell((short) 2).setColWidth(120f);

		Area area = new Area();
		area.setBeginRow(1);
		area.setBeginCol((short) 1);
		area.setEndRow(1);
		area.setEndCol((short) 2);
		// Both cells of the merge get the same Area object, and the round trip must keep them
		// sharing one instance, not two equal copies.
		rd2.getCell(1, (short) 1).setMergedArea(area);
		rd2.getCell(1, (short) 2).setMergedArea(area);
		INormalCell a1 = rd2.getCell(1, (short) 1);
		a1.setValue("销售额");
		a1.setBold(true);
		a1.setFontSize((short) 14);
		a1.setTBStyle((byte) 1);
		// getExpMap(true) creates the map when it is missing. Key 40 holds the expression that is
		// later read back with getExpMap(false).
		a1.getExpMap(true).put((byte) 40, "ds1.sum(amount)");
		// A null cell must also survive the round trip as null.
		rd2.setCell(1, (short) 3, null);

		CellXML cx = new CellXML();
		cx.setRowPos("2");
		cx.setColPos("2");
		com.ixrotor.flexdesigner.vo.InputProperty vip = new com.ixrotor.flexdesigner.vo.InputProperty();
		vip.setCheckAllowDataTypes(GenUnLineValidFunc.CHECKINT);
		vip.setCheckDataTypes(0);
		vip.setCheckIgnoreNull(Boolean.TRUE);
		vip.setCheckMin("0");
		vip.setCheckMax("100");
		// These designer-side settings only feed the validity expression generated below, and the
		// resulting string is asserted after the read-back.
		cx.setInputProperty(vip);
		InputProperty ip = new InputProperty();
		ExtendEditStyle ees = new ExtendEditStyle();
		ees.setEditProps("{w:3}");
		ip.setEditConfig(ees);
		Validity v = new Validity();
		v.setExp(GenUnLineValidFunc.getAutoCalcJSFunc(cx));
		ArrayList<Validity> vl = new ArrayList<Validity>();
		vl.add(v);
		ip.setValidityList(vl);
		rd2.getCell(2, (short) 2).setInputProperty(ip);

		String json = "{\"categories\":[{\"categoryExp\":\"ds1.region\",\"sery\":[{\"name\":\"s\",\"exp\":\"ds1.amount\",\"tip\":\"t\"}]}]}";
		// Converts the designer's chart JSON, which has one category with one series, into the
		// model's graph property.
		DMGraphProperty dmg = new DMGraphProp().generateDMGGraphProperty(
				new JSONObject(json).getJSONArray("categories"), "柱图", "1");
		rd2.getCell(2, (short) 1).setDMGraphProperty(dmg);

		SQLDataSetConfig sql = new SQLDataSetConfig();
		sql.setName("ds1");
		sql.setSQL("select * from sales where region=?");
		sql.addParam("@region", (byte) 11);
		DataSetMetaData dsmd = new DataSetMetaData();
		dsmd.addDataSetConfig(sql);
		rd2.setDataSetMetaData(dsmd);

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(rd2);
		oos.close();
		// An object stream restores references shared within one stream, which the assertSame on
		// the merged area relies on.
		ReportDefine2 back = (ReportDefine2) new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray())).readObject();

		assertEquals(2, back.getRowCount());
		assertEquals(3, back.getColCount());
		assertEquals(30f, back.getRowCell(1).getRowHeight(), 0);
		assertEquals(120f, back.getColCell((short) 2).getColWidth(), 0);
		INormalCell b1 = back.getCell(1, (short) 1);
		assertEquals("销售额", b1.getValue());
		assertTrue(b1.isBold());
		assertEquals(14, b1.getFontSize());
		assertEquals(1, b1.getTBStyle());
		assertEquals("ds1.sum(amount)", b1.getExpMap(false).get((byte) 40));
		// This uses assertSame rather than assertEquals because the merged cells must still point
		// at one Area.
		assertSame(b1.getMergedArea(), back.getCell(1, (short) 2).getMergedArea());
		assertNull(back.getCell(1, (short) 3));
		assertEquals("/t", back.getCustomProperties().get("templatePath"));

		InputProperty bip = back.getCell(2, (short) 2).getInputProperty();
		assertEquals("{w:3}", ((ExtendEditStyle) bip.getEditConfig()).getEditProps());
		assertEquals("validCheckInt(${B2}.toString(),\"0\",\"0\",\"100\",\"true\")",
				((Validity) bip.getValidityList().get(0)).getExp());

		DMGraphProperty bdmg = back.getCell(2, (short) 1).getDMGraphProperty();
		assertEquals("柱图", bdmg.getChartName());
		// The series array is stored under the key set in the category's series map.
		GraphSery[] series = (GraphSery[]) bdmg.getDMGraphCategories()[0].getCategoryDefines()[0].getSeryDefine().get("set");
		assertEquals("ds1.amount", series[0].getExp());

		SQLDataSetConfig bsql = (SQLDataSetConfig) back.getDataSetMetaData().getDataSetConfig("ds1");
		assertEquals("select * from sales where region=?", bsql.getSQL());
		assertEquals("@region", bsql.getParamExp(0));
		assertEquals(11, bsql.getParamType(0));
	}

	/** CalcReportExp加一行后在新行的第一格写表达式 */
	@Test
	public void addRowAndAddColGiveNewCells() {
		ReportDefine rd = new ReportDefine(1, 1);
		rd.getCell(1, (short) 1).setValue("x");
		// addRow and addCol fill the new row and column with fresh cells, each a distinct object,
		// and leave existing values in place.
		rd.addRow();
		rd.addCol();
		assertEquals(2, rd.getRowCount());
		assertEquals(2, rd.getColCount());
		assertNotNull(rd.getCell(2, (short) 1));
		assertNotNull(rd.getCell(1, (short) 2));
		assertNotSame(rd.getCell(2, (short) 1), rd.getCell(2, (short) 2));
		assertEquals("x", rd.getCell(1, (short) 1).getValue());
	}

	@Test
	public void cellNames() {
		CellLocation cl = CellLocation.parse("AB12");
		assertEquals(12, cl.getRow());
		// Column letters count in base 26 with no zero digit: A=1 and B=2, so AB = 1*26 + 2 = 28.
		assertEquals(28, cl.getCol());
		assertEquals("AB12", CellLocation.getCellId(12, 28));
		// Z, at 26, is the last one-letter column.
		assertEquals("Z1", CellLocation.getCellId(1, 26));
		// A name needs both letters and a row number of at least 1. A bare number, a bare column,
		// row 0 and a negative row all parse to null.
		assertNull(CellLocation.parse("12"));
		assertNull(CellLocation.parse("B"));
		assertNull(CellLocation.parse("B0"));
		assertNull(CellLocation.parse("B-1"));
	}
}
