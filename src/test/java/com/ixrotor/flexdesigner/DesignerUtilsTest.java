/*
 * Round-trips designer objects: a ReportXML is built by hand, saved with SaveReport into the web
 * root's flexdesigner report folder, and read back with ReportGroupUtils.getReportXMLByRes to
 * compare sizes, styles, expressions, links and data sets. The second test converts a report model
 * with two built-in data sets through DataSetToReportXmlFactory, once without custom properties
 * and once with an empty dsFeature list, and expects both sets in the ReportXML. Both tests point
 * the shared web root at a copy of the shipped one first.
 */
package com.ixrotor.flexdesigner;

import static org.junit.Assert.*;

import com.ixbeto.report4.usermodel.Context;
import com.ixrotor.common.util.Base64Util;
import com.ixrotor.flexdesigner.vo.*;
import com.ixrotor.schedule.utils.TestWebRoot;
import com.ixrotor.utils.SampleDataWriter;
import java.util.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

/** A report saved by SaveReport is opened again (report group item) as the same designer report. */
public class DesignerUtilsTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A one-row cell at the given position with an empty value expression; span sets only the
	 * column span.
	 */
	private static CellXML cell(String row, String col, String span) {
		CellXML c = new CellXML(); c.setRowPos(row); c.setColPos(col); c.setRowSpan("1"); c.setColSpan(span); c.setValueExp(""); return c;
	}

	@Test public void savedReportOpensAsDesignerReport() throws Exception {
		TestWebRoot.use(TestWebRoot.copyShipped(tmp.getRoot().toPath()), "/demo");
		ReportXML rx = new ReportXML();
		rx.setTopMargin("0"); rx.setBottomMargin("0"); rx.setLeftMargin("0"); rx.setRightMargin("0");
		rx.setHalign("0"); rx.setValign("0"); rx.setOrientation("0"); rx.setZoomMode("0"); rx.setPaperStyle("0");
		rx.setPageHeaderAndFooterXMode("0"); rx.setPageHeaderAndFooterYMode("0"); rx.setTitleXMode("0"); rx.setTitleYMode("0");
		rx.setRowTableHeaderAndFooterMode("0"); rx.setColTableHeaderAndFooterMode("0"); rx.setBackgraphPrinted("false");
		rx.setReportUnit("1"); rx.setDispRatio("100");
		for (int j = 0; j < 2; j++) { ColXML col = new ColXML(); col.setType("0"); col.setWidth("80"); col.setColVisible("true"); rx.getCols().add(col); }
		for (int i = 0; i < 2; i++) {
			RowXML row = new RowXML(); row.setType("0"); row.setHeight("25"); row.setRowVisible("true");
			List cells = new ArrayList();
			// Row 1 holds one title spanning both columns: the first cell carries the text and
			// colour, and the second is listed with the same span.
			if (i == 0) { CellXML t = cell("1", "1", "2"); t.setValue("销售"); t.setForeColor("FF0000"); cells.add(t); cells.add(cell("1", "2", "2")); }
			else { CellXML a2 = cell("2", "1", "1"); a2.setValueExp("ds1.select(region)"); a2.setBold("true"); a2.setBorderWidth("1,1,2,1");
				HyperLinkInfoVO link = new HyperLinkInfoVO(); link.setHyperLinkURL("/r.jsp"); a2.setHyperInfo(link);
				cells.add(a2); cells.add(cell("2", "2", "1")); }
			row.setCells(cells); rx.getRows().add(row);
		}
		// The relation is checked after reading back, together with the SQL that names this macro
		// as ${org}.
		Macro org = new Macro(); org.setMacroName("org"); org.setType("1"); org.setValue("1=1"); org.setRelation("dept");
		DataSetConfig ds = new DataSetConfig();
		ds.setName("ds1"); ds.setType("sql"); ds.setDataSourceName("mis2"); ds.setSql("select region from sales where ${org}");
		ds.setParams(new ArrayList()); ds.setMacros(new ArrayList(Arrays.asList(org)));
		rx.getDatasets().add(ds);
		// The name t is passed Base64-encoded, and the read below asks for the resource plainly as
		// t.
		new SaveReport().save(rx, Base64Util.Base64Encode("t"), null, null, null, Context.getMainDir() + "/flexdesigner/reportFiles",
				new SampleDataWriter());

		ReportXML back = ReportGroupUtils.getReportXMLByRes("t", "u");
		assertEquals("1", back.getReportUnit());
		assertEquals(2, back.getRows().size());
		assertEquals("25.0", ((RowXML) back.getRows().get(1)).getHeight());
		assertEquals("80.0", ((ColXML) back.getCols().get(0)).getWidth());
		CellXML title = (CellXML) ((RowXML) back.getRows().get(0)).getCells().get(0);
		assertEquals("销售", title.getValue());
		assertEquals("FF0000", title.getForeColor());
		assertEquals("2", title.getColSpan());
		assertEquals("2", ((CellXML) ((RowXML) back.getRows().get(0)).getCells().get(1)).getColSpan());
		CellXML a2 = (CellXML) ((RowXML) back.getRows().get(1)).getCells().get(0);
		assertEquals("true", a2.getBold());
		assertEquals("1.0,1.0,2.0,1.0", a2.getBorderWidth());
		assertEquals("ds1.select(region)", a2.getValueExp());
		assertEquals("/r.jsp", a2.getHyperInfo().getHyperLinkURL()); // designer objects kept in the cell's custom properties
		DataSetConfig dsBack = (DataSetConfig) back.getDatasets().get(0);
		assertEquals("sql", dsBack.getType());
		// the saved SQL names the related macro; the designer gets its own macro back
		assertEquals("select region from sales where ${org}", dsBack.getSql());
		assertEquals("dept", ((Macro) dsBack.getMacros().get(0)).getRelation());
	}

	@Test public void reportOpenedForEditingKeepsAllItsDataSets() throws Exception {
		TestWebRoot.use(TestWebRoot.copyShipped(tmp.getRoot().toPath()), "/demo");
		for (String json : new String[] { null, "{\"dsFeature\":[]}" }) { // a v4 report, a v5 report
			com.ixbeto.report4.model.ReportDefine rd = new com.ixbeto.report4.model.ReportDefine(1, 1);
			com.ixbeto.report4.usermodel.DataSetMetaData dsmd = new com.ixbeto.report4.usermodel.DataSetMetaData();
			for (String name : new String[] { "ds1", "ds2" }) {
				com.ixbeto.report4.usermodel.BuiltinDataSetConfig b = new com.ixbeto.report4.usermodel.BuiltinDataSetConfig();
				b.setName(name); b.setDataSourceName("mis2");
				b.setColNames(new String[] { "a" }); b.setColTypes(new byte[] { 11 }); b.setValues(new String[][] { { "x" } });
				dsmd.addDataSetConfig(b);
			}
			rd.setDataSetMetaData(dsmd);
			// Null custom properties stand for the v4 report; the empty dsFeature list must not
			// hide the model's own data sets.
			rd.setCustomProperties(json == null ? null : new HashMap<String, String>(Collections.singletonMap("dataSetConfigJSON", json)));
			ReportXML rx = new ReportXML();
			// An empty answer is expected; the sets are added to rx in model order, ds1 first.
			assertEquals("", com.ixrotor.flexdesigner.factory.DataSetToReportXmlFactory.createDataSetToReportXmlInstance(rd)
					.dataSetToReportXml(new Context(), rx));
			assertEquals(2, rx.getDatasets().size());
			assertEquals("ds1", ((DataSetConfig) rx.getDatasets().get(0)).getName());
		}
	}
}
