/*
 * Calculates report definitions with Engine and checks the expanded result cell by cell. One test
 * takes the designer's ReportXML through SaveReport and through the report file format and back,
 * then calculates it against an in-memory H2 table. The other tests use builtin, which lays cells
 * out row by row over a builtin data set. The cases cover vertical grouping with merged group
 * cells, a cross table expanding both ways, a custom chart class writing its own file, and an
 * error message naming the failing cell. Result rows and columns are numbered from 1.
 */
package com.ixbeto.report4.usermodel;

import static org.junit.Assert.*;

import com.ixbeto.base4.util.ReportError;
import com.ixbeto.report4.model.ReportDefine;
import com.ixbeto.report4.model.ReportDefine2;
import com.ixbeto.report4.util.ReportUtils;
import com.ixrotor.flexdesigner.SaveReport;
import com.ixrotor.flexdesigner.vo.*;
import com.ixrotor.schedule.utils.TestWebRoot;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;

import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class EngineTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private Connection con;

	@Before public void sales() throws Exception {
		// Without DB_CLOSE_DELAY the in-memory database lives only while this connection is open,
		// so After drops the table before closing it.
		con = DriverManager.getConnection("jdbc:h2:mem:engine;DATABASE_TO_LOWER=TRUE");
		con.createStatement().execute("create table sales(region varchar(10), amount int);"
				+ "insert into sales values('east',10),('north',4),('west',5),('south',2)");
	}

	@After public void close() throws Exception {
		con.createStatement().execute("drop table sales");
		con.close();
	}

	private static CellXML cell(int row, int col, String value, String exp) {
		// Positions are 1-based strings, and every cell spans one row and one column.
		CellXML c = new CellXML(); c.setRowPos("" + row); c.setColPos("" + col); c.setRowSpan("1"); c.setColSpan("1");
		c.setValue(value); c.setValueExp(exp); return c;
	}

	static byte[] bytes(ReportDefine rd) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Uses the report file writer rather than Java serialization, so the tests read the bytes
		// back with ReportUtils.read.
		ReportUtils.write(bos, rd);
		return bos.toByteArray();
	}

	static Object value(IReport r, int row, int col) {
		return r.getCell(row, (short) col).getValue();
	}

	/** 设计器的报表（SaveReport）写成报表文件后读回相同；在H2上计算带参数的SQL数据集：地区纵向展开，金额随之，C列引用同一份的B列 */
	@Test public void designerReportSavedReadBackAndCalculated() throws Exception {
		// Gives SaveReport a web root copied from the shipped files into the temporary folder,
		// with /demo passed as its path.
		TestWebRoot.use(TestWebRoot.copyShipped(tmp.getRoot().toPath()), "/demo");
		ReportXML rx = new ReportXML();
		rx.setTopMargin("0"); rx.setBottomMargin("0"); rx.setLeftMargin("0"); rx.setRightMargin("0");
		rx.setHalign("0"); rx.setValign("0"); rx.setOrientation("0"); rx.setZoomMode("0"); rx.setPaperStyle("0");
		rx.setPageHeaderAndFooterXMode("0"); rx.setPageHeaderAndFooterYMode("0"); rx.setTitleXMode("0"); rx.setTitleYMode("0");
		rx.setRowTableHeaderAndFooterMode("0"); rx.setColTableHeaderAndFooterMode("0"); rx.setBackgraphPrinted("false");
		rx.setReportUnit("0"); rx.setDispRatio("100");
		// Each row lists a value and then an expression for each of the three columns. So
		// cells[i][2*j] is the text and cells[i][2*j+1] is the expression of column j+1.
		String[][] cells = { { "地区", "", "金额", "", "两倍", "" }, { "", "ds1.select(region)", "", "ds1.amount", "", "B2*2" }, { "完", "", "", "", "", "" } };
		for (int j = 0; j < 3; j++) { ColXML col = new ColXML(); col.setType("0"); col.setWidth("80"); col.setColVisible("true"); rx.getCols().add(col); }
		for (int i = 0; i < 3; i++) {
			RowXML row = new RowXML(); row.setType("0"); row.setHeight("25"); row.setRowVisible("true");
			List list = new ArrayList();
			for (int j = 0; j < 3; j++) list.add(cell(i + 1, j + 1, cells[i][2 * j], cells[i][2 * j + 1]));
			row.setCells(list); rx.getRows().add(row);
		}
		// The report parameter least has the default value 3, and the read-back checks that this
		// default survives.
		com.ixrotor.flexdesigner.vo.Param least = new com.ixrotor.flexdesigner.vo.Param(); least.setParamName("least"); least.setParamType("0"); least.setDataType("1"); least.setValue("3");
		rx.getParams().add(least);
		com.ixrotor.flexdesigner.vo.Param dsParam = new com.ixrotor.flexdesigner.vo.Param(); dsParam.setParamName("least"); dsParam.setDsParam(true); dsParam.setParamType("0");
		// The data set parameter takes its value from the report parameter through the expression
		// @least.
		dsParam.setDataType("1"); dsParam.setParamExp("@least");
		com.ixrotor.flexdesigner.vo.DataSetConfig ds = new com.ixrotor.flexdesigner.vo.DataSetConfig();
		ds.setName("ds1"); ds.setType("sql"); ds.setDataSourceName("demo");
		ds.setSql("select region, amount from sales where amount > ? order by region");
		List params = new ArrayList(); params.add(dsParam); ds.setParams(params);
		rx.getDatasets().add(ds);
		ReportDefine2 rd2 = new SaveReport().createRAQByReportXML(rx, "t.raq", new Context());

		ReportDefine2 back = (ReportDefine2) ReportUtils.read(new ByteArrayInputStream(bytes(rd2)));
		// The custom properties SaveReport writes must come through the report file format
		// unchanged.
		assertEquals(rd2.getCustomProperties(), back.getCustomProperties());
		for (int i = 1; i <= 3; i++) {
			for (short j = 1; j <= 3; j++) {
				assertEquals(rd2.getCell(i, j).getValue(), back.getCell(i, j).getValue());
				assertEquals(rd2.getCell(i, j).getExpMap().get((byte) 40), back.getCell(i, j).getExpMap().get((byte) 40));
			}
		}
		SQLDataSetConfig dsc = (SQLDataSetConfig) back.getDataSetMetaData().getDataSetConfig("ds1");
		assertEquals(ds.getSql(), dsc.getSQL());
		assertEquals("@least", dsc.getParamExp(0));
		assertEquals("3", back.getParamMetaData().getParam("least").getValue());

		Context ctx = new Context();
		ctx.setConnection("demo", con);
		// This overrides the default 3. With amount > 4, east (10) and west (5) remain, while
		// north (4) and south (2) drop out, ordered east then west.
		ctx.setParamValue("least", "4");
		IReport r = new Engine(back, ctx).calc();
		// The header row, two expanded rows and the closing row give four rows.
		assertEquals(4, r.getRowCount());
		assertEquals("地区", value(r, 1, 1));
		// C2 held B2*2, so each copy doubles the amount in its own row: 10 becomes 20 and 5
		// becomes 10.
		assertEquals("east", value(r, 2, 1)); assertEquals(10, value(r, 2, 2)); assertEquals(20, value(r, 2, 3));
		assertEquals("west", value(r, 3, 1)); assertEquals(5, value(r, 3, 2)); assertEquals(10, value(r, 3, 3));
		assertEquals("完", value(r, 4, 1));
		// The calculated cells keep only values and have no expression map.
		assertNull(r.getCell(2, (short) 2).getExpMap());
	}

	/** 按行写出的3列报表：以=开头的是表达式；内建数据集ds1的列为region、yr、amount */
	private static ReportDefine2 builtin(String[][] rows, String... cells) {
		// (cells.length + 2) / 3 rounds up to whole rows: six cells give two rows, and one or
		// three cells give one row.
		ReportDefine2 rd = new ReportDefine2((cells.length + 2) / 3, 3);
		for (int i = 0; i < cells.length; i++) {
			// Cell i goes to row i / 3 + 1 and column i % 3 + 1, so the fifth cell (i = 4) lands
			// at row 2, column 2.
			INormalCell c = rd.getCell(i / 3 + 1, (short) (i % 3 + 1));
			// A leading = marks an expression, which is stored without the = under key 40. Any
			// other text becomes a constant value.
			if (cells[i].startsWith("=")) c.getExpMap(true).put((byte) 40, cells[i].substring(1));
			else c.setValue(cells[i]);
		}
		BuiltinDataSetConfig dsc = new BuiltinDataSetConfig();
		// Type 1 makes yr and amount integers, matching the Integer values asserted below.
		dsc.setName("ds1"); dsc.setColNames(new String[] { "region", "yr", "amount" }); dsc.setColTypes(new byte[] { 11, 1, 1 });
		dsc.setValues(rows);
		DataSetMetaData dsmd = new DataSetMetaData(); dsmd.addDataSetConfig(dsc); rd.setDataSetMetaData(dsmd);
		return rd;
	}

	private static final String[][] SALES = { { "e", "2020", "1" }, { "e", "2021", "2" }, { "w", "2020", "4" } };

	/** 分组格跨过组内展开的各行；组内的格在组的行中计算；汇总格不是右边格的主格；空数据集得到一行空值 */
	@Test public void groupsNestAndSpan() {
		// e has years 2020 and 2021 with amounts 1 and 2, and w has 2020 with 4. That gives three
		// detail rows plus the total row.
		IReport r = new Engine(builtin(SALES, "=ds1.group(region)", "=ds1.select(yr)", "=ds1.amount*10",
				"合计", "=ds1.sum(amount)", "=ds1.count()"), new Context()).calc();
		assertEquals(4, r.getRowCount());
		// The e group cell is merged down over both of its rows, and the second row's cell shares
		// the same Area.
		Area e = r.getCell(1, (short) 1).getMergedArea();
		assertEquals(2, e.getEndRow());
		assertSame(e, r.getCell(2, (short) 1).getMergedArea());
		assertEquals(2021, value(r, 2, 2)); assertEquals(20, value(r, 2, 3));
		assertEquals("w", value(r, 3, 1)); assertEquals(40, value(r, 3, 3));
		// The total row sums all amounts, 1 + 2 + 4 = 7, and counts three rows.
		assertEquals(7, value(r, 4, 2)); assertEquals(3, value(r, 4, 3));

		// An empty data set still produces one row, with its expression cells null.
		IReport empty = new Engine(builtin(new String[0][], "=ds1.group(region)", "=ds1.amount", "end"), new Context()).calc();
		assertEquals(1, empty.getRowCount());
		assertNull(value(empty, 1, 1)); assertNull(value(empty, 1, 2));
	}

	/** 交叉表：年横向展开、地区纵向展开，交叉处在两者的交集内计算；合计列、总计行只按一个方向或不分 */
	@Test public void crossTab() {
		// In the template, row 1 holds the year group and 合计. Row 2 holds the region group, with
		// sums at the crossing and on the right. Row 3 holds the 总计 sums, with C3 referring to B3.
		ReportDefine2 rd = builtin(SALES, "", "=ds1.group(yr)", "合计", "=ds1.group(region)", "=ds1.sum(amount)", "=ds1.sum(amount)",
				"总计", "=ds1.sum(amount)", "=B3");
		// The year group expands across, so B and C become the year columns and 合计 moves to D.
		rd.getCell(1, (short) 2).setExtendMode(INormalCell.EXTEND_HORIZONTAL);
		// Fixed mode keeps C3 from being copied along with the horizontal expansion.
		rd.getCell(3, (short) 3).setExtendMode(INormalCell.EXTEND_FIXED);
		IReport r = new Engine(rd, new Context()).calc();
		assertEquals(4, r.getRowCount());
		assertEquals(4, r.getColCount());
		assertEquals(2021, value(r, 1, 3)); assertEquals("合计", value(r, 1, 4));
		// Row e sums to 1 for 2020 and 2 for 2021, and its row total is 3.
		assertEquals(1, value(r, 2, 2)); assertEquals(2, value(r, 2, 3)); assertEquals(3, value(r, 2, 4));
		// w has no 2021 rows, so that crossing is null rather than 0.
		assertNull(value(r, 3, 3)); assertEquals(4, value(r, 3, 4));
		// The grand total row sums each year: 1 + 4 = 5 and 2. D4 comes from =B3 and equals 5, the
		// 2020 value, not the 7 summed over both years.
		assertEquals(5, value(r, 4, 2)); assertEquals(2, value(r, 4, 3)); assertEquals(5, value(r, 4, 4));
	}

	/** 带自定义图形类的统计图由该类画出：各分类及其系列的值在格的范围内计算，类的参数可以是表达式 */
	@Test public void customGraphDrawnByItsClass() throws Exception {
		java.io.File xml = tmp.newFile("gis.xml");
		ReportDefine2 rd = builtin(new String[][] { { "bj(116,39)", "2020", "12" }, { "sh(121,31)", "2021", "5" } }, "");
		INormalCell cell = rd.getCell(1, (short) 1);
		cell.setCellType((byte) -61);
		com.ixbeto.report4.usermodel.graph.GraphSery sery = new com.ixbeto.report4.usermodel.graph.GraphSery();
		sery.setName("amount"); sery.setExp("ds1.select(amount)");
		com.ixbeto.report4.usermodel.graph.GraphCategory gc = new com.ixbeto.report4.usermodel.graph.GraphCategory();
		gc.setCategory("ds1.select(region)"); gc.setSeries(new com.ixbeto.report4.usermodel.graph.GraphSery[] { sery });
		com.ixbeto.report4.usermodel.graph.GraphProperty gp = new com.ixbeto.report4.usermodel.graph.GraphProperty();
		gp.setCustomClass("com.ixrotor.custom.graph.GISMapChart");
		// The parameter is itself an expression, marked by the leading =, and it evaluates to the
		// quoted path of the temporary file that the class writes.
		gp.setCustomParam("=\"" + xml.getPath() + "\"");
		gp.setCategories(new com.ixbeto.report4.usermodel.graph.GraphCategory[] { gc });
		cell.setGraphProperty(gp);
		new Engine(rd, new Context()).calc();
		// The class writes the file during calc. The asserted lines show each region text split
		// into an id and two coordinates, with the series name and amount as data.
		String drawn = new String(java.nio.file.Files.readAllBytes(xml.toPath()), "UTF-8");
		assertTrue(drawn, drawn.contains("cityId=\"bj\" x=\"116\" y=\"39\" data=\"amount,12;\""));
		assertTrue(drawn, drawn.contains("cityId=\"sh\" x=\"121\" y=\"31\" data=\"amount,5;\""));
	}

	/** 表达式出错时报出单元格 */
	@Test public void errorNamesTheCell() {
		try {
			// The second cell, B1, holds an expression that ends in +, so it cannot be parsed.
			new Engine(builtin(SALES, "", "=ds1.amount+", ""), new Context()).calc();
			fail();
		} catch (ReportError e) {
			// The message must start with the cell's name followed by ": ".
			assertTrue(e.getMessage(), e.getMessage().startsWith("B1: "));
		}
	}
}
