/*
 * Creates table preview_sales in the shipped H2 mis2 data source and builds proxy requests whose
 * parameters are Base64-encoded. CreateDataSetPreview.create runs the complex SQL with the
 * parameter least=3 and the macro order, and returns two rows. The column infos of the previewed
 * data set, together with the designer's XML define, then go to the complex_sql parser. The parser
 * returns Base64 XML with the parameter, the SQL after macro replacement and the columns.
 */
package com.ixrotor.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixbeto.report4.dataset.ColInfoBase;
import com.ixbeto.report4.dataset.DataSet;
import com.ixrotor.common.util.Base64Util;
import com.ixrotor.interfaces.ADataSetPreview;
import com.ixrotor.ngr.data.managers.DataSourceManager;
import com.ixrotor.schedule.utils.TestWebRoot;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A complex SQL data set of the designer on the shipped H2 system data source: previewed (its
 * parameter bound, its macro replaced, the rows cut to the asked size) and then described for the
 * analysis by the parser of its type, with the columns the preview found.
 */
public class DataSetParsePreviewTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Each value found is Base64-encoded before it is returned, since the preview and parser
	 * decode their parameters; missing keys and all other calls give null.
	 */
	static HttpServletRequest request(Map<String, String> params) {
		return (HttpServletRequest) Proxy.newProxyInstance(DataSetParsePreviewTest.class.getClassLoader(),
				new Class[] { HttpServletRequest.class }, (p, m, a) -> "getParameter".equals(m.getName())
						? (params.containsKey(a[0]) ? Base64Util.Base64Encode(params.get(a[0])) : null) : null);
	}

	@Test
	public void complexSqlDataSetPreviewedAndParsed() throws Exception {
		TestWebRoot.use(TestWebRoot.copyShipped(tmp.getRoot().toPath()), "/demo");
		try (Connection con = DataSourceManager.getDataSource("mis2").getConnection()) {
			// Dropping the table first means each run starts from the same four rows.
			con.createStatement().execute("drop table if exists preview_sales; create table preview_sales(region varchar(10), amount int);"
					+ "insert into preview_sales values('east',10),('north',4),('west',5),('south',2)");
		}
		// The ? is bound from the params entry, and ${order} is replaced by the macro value.
		String sql = "select region, amount from preview_sales where amount > ? ${order}";
		Map<String, String> params = new HashMap<String, String>();
		params.put("dsType", "complex_sql");
		params.put("dsName", "sales");
		params.put("dataSourceName", "mis2");
		params.put("sql", sql);
		// With least=3, south (2) is dropped, leaving north 4, west 5 and east 10; ordered by
		// amount and cut to size 2, only north and west remain.
		params.put("params", "[{\"paramName\":\"least\",\"dataType\":\"1\",\"value\":\"3\"}]");
		params.put("macros", "[{\"macroName\":\"order\",\"value\":\"order by amount\"}]");
		params.put("size", "2");
		ADataSetPreview preview = CreateDataSetPreview.create(request(params));
		// The preview text is the column names, then "@@", then one <table> element per row.
		assertEquals("REGION,AMOUNT@@<table><REGION>north</REGION><AMOUNT>4</AMOUNT></table>"
				+ "<table><REGION>west</REGION><AMOUNT>5</AMOUNT></table>", preview.getPreviewResult().toString());

		DataSet ds = preview.getDataSet();
		List<ColInfoBase> fields = new ArrayList<ColInfoBase>();
		for (int c = 0; c < ds.getColCount(); c++) {
			fields.add(ds.getColInfo(c));
		}
		// The macro default here is "order by region", and that default, not the preview's "order
		// by amount", appears in the parsed SQL.
		params.put("content", "<dataset name=\"sales\" datasource=\"mis2\" type=\"complex_sql\"><sql>" + sql
				+ "</sql><parameters><parameter type=\"1\" defaultValue=\"3\" paramExp=\"@least\">@least</parameter>"
				+ "</parameters><macros><macro defaultValue=\"order by region\">order</macro></macros></dataset>");
		params.put("dataSetName", "sales");
		params.put("dataSetType", "complex_sql");
		// The parser returns Base64 text, which is decoded before the checks.
		String xml = Base64Util.Base64Decode(CreateDataSetParser.create("complex_sql")
				.getDataSetInfoFromV5Designer(request(params), fields));
		assertTrue(xml, xml.contains("<datasource name=\"sales\" value=\"sales\" dataSourceName=\"mis2\" type=\"complex_sql\" "
				+ "paramName=\"least\" dataType=\"1\" paramValue=\"3\""));
		// The ">" of the SQL is escaped as &gt; inside the attribute.
		assertTrue(xml, xml.contains("sql=\"select region, amount from preview_sales where amount &gt; ? order by region\""));
		assertTrue(xml, xml.contains("<column value=\"AMOUNT\" type=\"1\" name=\"AMOUNT\""));
	}
}
