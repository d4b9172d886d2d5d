/*
 * Tests FlashChartUtil, which takes a report define whose cell B2 holds a designer DM graph
 * property and turns it into a report graph cell and a Flash chart row. DMGraphProp builds that
 * property from a JSON categories array and a chart type. In the first test, addV4GraphCell grows
 * the 2x2 define to 4x4 and puts the graph at row 4, column 4. addFlashChartCell then adds row 5
 * as a merged cell that holds the chart loader expression.
 */
package com.ixbeto.report5.flash;

import static org.junit.Assert.*;

import com.ixbeto.report4.model.ReportDefine;
import com.ixbeto.report4.usermodel.INormalCell;
import com.ixbeto.report4.usermodel.graph.GraphProperty;
import com.ixrotor.flexdesigner.vo.DMGraphProp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * 设计器的DM统计图格转换为报表统计图格和Flash统计图行
 */
public class FlashChartUtilTest {

	@Test
	public void dmGraphCellBecomesGraphCellAndFlashRow() throws Exception {
		ReportDefine rd = new ReportDefine(2, 2);
		String json = "{\"categories\":[{\"categoryExp\":\"ds1.region\",\"sery\":[{\"name\":\"s\",\"exp\":\"ds1.amount\",\"tip\":\"t\"}]}]}";
		// Row 2, column 2 is B2, the cell later named in the FlashChartUtil constructor.
		rd.getCell(2, (short) 2).setDMGraphProperty(new DMGraphProp().generateDMGGraphProperty(
				new JSONObject(json).getJSONArray("categories"), "柱图", "1"));

		FlashChartUtil fcu = new FlashChartUtil(rd, "B2");
		fcu.addV4GraphCell("c.xml");
		assertEquals(4, rd.getRowCount());
		assertEquals(4, rd.getColCount());
		INormalCell g = rd.getCell(4, (short) 4);
		// The graph cell's expression is read from the map under key 40.
		assertEquals("graph()", g.getExpMap(false).get((byte) 40));
		GraphProperty gp = g.getGraphProperty();
		// The file name given to addV4GraphCell appears as the second field of the custom
		// parameter.
		assertEquals("1;c.xml;1;1;0", gp.getCustomParam());
		assertEquals("ds1.region", gp.getCategories()[0].getCategory());
		assertEquals("ds1.amount", gp.getCategories()[0].getSeries()[0].getExp());

		fcu.addFlashChartCell("c.xml");
		INormalCell f = rd.getCell(5, (short) 1);
		assertEquals("LoadFlashChart('Column2D','c.xml')", f.getExpMap(false).get((byte) 40));
		// Columns 1 and 4 of row 5 share one merged area, so the Flash cell spans the full width
		// of the grown define.
		assertSame(f.getMergedArea(), rd.getCell(5, (short) 4).getMergedArea());
		assertEquals(4, f.getMergedArea().getEndCol());
		// A delta of 0 requires the row height to be exactly 300.
		assertEquals(300f, rd.getRowCell(5).getRowHeight(), 0);
	}

	/** 一个分类有两个分类定义：每个定义成为统计图格的一个分类 */
	@Test
	public void everyCategoryDefineBecomesAGraphCategory() throws Exception {
		ReportDefine rd = new ReportDefine(2, 2);
		// The same series fragment closes both category objects, so the array holds two categories
		// with one series each.
		String sery = ",\"sery\":[{\"name\":\"s\",\"exp\":\"ds1.amount\",\"tip\":\"t\"}]}";
		rd.getCell(2, (short) 2).setDMGraphProperty(new DMGraphProp().generateDMGGraphProperty(new JSONArray(
				"[{\"categoryExp\":\"ds1.region\"" + sery + ",{\"categoryExp\":\"ds1.year\"" + sery + "]"), "柱图", "1"));
		new FlashChartUtil(rd, "B2").addV4GraphCell("c.xml");
		// Index 1 is the second category define, which shows the order of the input array is kept.
		assertEquals("ds1.year", rd.getCell(4, (short) 4).getGraphProperty().getCategories()[1].getCategory());
	}
}
