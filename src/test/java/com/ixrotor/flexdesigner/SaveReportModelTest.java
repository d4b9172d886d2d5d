/*
 * Builds a small ReportXML in memory and converts it with SaveReport.createRAQByReportXML. It has
 * two 80-wide columns and two 25-high rows, a title merged across row 1, a styled A2 bound to a
 * data set expression, and one SQL data set. The test then reads the resulting ReportDefine2 back:
 * row count and height, the shared merged area, cell style, expression, and data set SQL. A second
 * test calls the private inlineParams through reflection to check how parameter references are
 * replaced.
 */
package com.ixrotor.flexdesigner;
import static org.junit.Assert.*;
import com.ixbeto.report4.model.ReportDefine2;
import com.ixbeto.report4.usermodel.*;
import com.ixrotor.flexdesigner.vo.*;
import com.ixrotor.schedule.utils.TestWebRoot;
import java.util.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
/** SaveReport turns a small designer report (2x2, merged title, styled cell, one SQL data set) into a ReportDefine2. */
public class SaveReportModelTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Builds a cell at the given 1-based row and column with a row span of 1, the given column
	 * span and an empty value expression; every value is passed as a string.
	 */
	private static CellXML cell(String row, String col, String span) {
		CellXML c = new CellXML(); c.setRowPos(row); c.setColPos(col); c.setRowSpan("1"); c.setColSpan(span); c.setValueExp(""); return c;
	}
	@Test public void designerReportBecomesReportDefine() throws Exception {
		TestWebRoot.use(TestWebRoot.copyShipped(tmp.getRoot().toPath()), "/demo");
		ReportXML rx = new ReportXML();
		rx.setTopMargin("0"); rx.setBottomMargin("0"); rx.setLeftMargin("0"); rx.setRightMargin("0");
		rx.setHalign("0"); rx.setValign("0"); rx.setOrientation("0"); rx.setZoomMode("0"); rx.setPaperStyle("0");
		rx.setPageHeaderAndFooterXMode("0"); rx.setPageHeaderAndFooterYMode("0"); rx.setTitleXMode("0"); rx.setTitleYMode("0");
		rx.setRowTableHeaderAndFooterMode("0"); rx.setColTableHeaderAndFooterMode("0"); rx.setBackgraphPrinted("false");
		rx.setReportUnit("0"); rx.setDispRatio("100");
		for (int j = 0; j < 2; j++) { ColXML col = new ColXML(); col.setType("0"); col.setWidth("80"); col.setColVisible("true"); rx.getCols().add(col); }
		for (int i = 0; i < 2; i++) {
			RowXML row = new RowXML(); row.setType("0"); row.setHeight("25"); row.setRowVisible("true");
			List cells = new ArrayList();
			// Both cells of row 1 get a column span of 2 and only the first holds the title text.
			// The test expects them to share one merged area that ends at column 2.
			if (i == 0) { CellXML t = cell("1", "1", "2"); t.setValue("销售"); cells.add(t); cells.add(cell("1", "2", "2")); }
			else { CellXML a2 = cell("2", "1", "1"); a2.setValueExp("ds1.select(region)"); a2.setBold("true"); a2.setFontSize("14");
				// Border widths are a comma-separated list of four values; the test reads the
				// bottom width back as 1.
				a2.setBorderWidth("1,1,1,1"); cells.add(a2); cells.add(cell("2", "2", "1")); }
			row.setCells(cells); rx.getRows().add(row);
		}
		com.ixrotor.flexdesigner.vo.DataSetConfig ds = new com.ixrotor.flexdesigner.vo.DataSetConfig();
		// An empty parameter list gives the data set no parameters to inline.
		ds.setName("ds1"); ds.setType("sql"); ds.setDataSourceName("mis2"); ds.setSql("select region from sales"); ds.setParams(new ArrayList());
		rx.getDatasets().add(ds);
		ReportDefine2 rd2 = new SaveReport().createRAQByReportXML(rx, "t.raq", new Context());
		assertEquals(2, rd2.getRowCount());
		// Rows in ReportDefine2 are counted from 1, so row 2 is the second designer row, whose
		// height 25 was set as the string "25".
		assertEquals(25f, rd2.getRowCell(2).getRowHeight(), 0);
		INormalCell title = rd2.getCell(1, (short) 1);
		assertEquals("销售", title.getValue());
		// assertSame, not assertEquals: both cells must point to the very same merged-area object.
		assertSame(title.getMergedArea(), rd2.getCell(1, (short) 2).getMergedArea());
		assertEquals(2, title.getMergedArea().getEndCol());
		INormalCell a2 = rd2.getCell(2, (short) 1);
		assertTrue(a2.isBold()); assertEquals(14, a2.getFontSize()); assertEquals(1f, a2.getBBWidth(), 0);
		assertEquals("ds1.select(region)", a2.getExpMap(false).get((byte) 40));
		assertEquals("select region from sales", ((SQLDataSetConfig) rd2.getDataSetMetaData().getDataSetConfig("ds1")).getSQL());
		// Besides the SQL data set config, the designer's data set list is also kept as JSON under
		// the custom property dataSetConfigJSON.
		assertTrue(((String) rd2.getCustomProperties().get("dataSetConfigJSON")).contains("\"ds1\""));
	}
	/** 数据集参数表达式中引用的参数按整个名字替换，名字是另一个的前缀时也一样 */
	@Test public void parameterReferenceReplacedByWholeName() throws Exception {
		com.ixrotor.flexdesigner.vo.Param a = new com.ixrotor.flexdesigner.vo.Param(); a.setParamName("a"); a.setParamExp("1");
		com.ixrotor.flexdesigner.vo.Param ab = new com.ixrotor.flexdesigner.vo.Param(); ab.setParamName("ab"); ab.setParamExp("2");
		// inlineParams is private, so it is reached through reflection with its exact parameter
		// types.
		java.lang.reflect.Method inline = SaveReport.class.getDeclaredMethod("inlineParams", List.class, String.class);
		inline.setAccessible(true);
		// With a = "1" and ab = "2", "@a+@ab" becomes "(1)+(2)". Replacing "@a" as a prefix would
		// have turned "@ab" into "(1)b".
		assertEquals("(1)+(2)", inline.invoke(new SaveReport(), Arrays.asList(a, ab), "@a+@ab"));
	}
}
