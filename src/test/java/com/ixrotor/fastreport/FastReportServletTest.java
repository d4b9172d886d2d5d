/*
 * Sends fastReport requests with numeric action codes through TestWebApp over the data set fsales.
 * The first request returns the data set's fields, then fields and a query give a grouped,
 * filtered table. A graph is saved, read back and drawn to an image file, the query condition is
 * set and read as text, and the query is saved as a report that the engine computes again. An
 * unknown action must answer with state 500. salesApp and salesTable are public and static so
 * other tests can set up the same data set and table.
 */
package com.ixrotor.fastreport;

import static com.fendavik.common.TestWebApp.b64;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fendavik.common.TestWebApp;
import com.ixbeto.mis2.util.DBAccess;
import com.ixbeto.report4.usermodel.Context;
import com.ixbeto.report4.usermodel.Engine;
import com.ixbeto.report4.usermodel.IReport;
import com.ixbeto.report4.util.ReportUtils;
import com.ixrotor.ngr.data.managers.DataSourceManager;
import com.ixrotor.schedule.utils.TestWebRoot;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The fast report servlet in the deployed application (gezServlet, target fastReport) over a SQL
 * data set of the data set manager on the shipped H2 system data source.
 */
public class FastReportServletTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes the data set define as mis2.fsales.xml under mis2/dataManager/xml and returns root so
	 * the call can wrap copyShipped.
	 */
	public static Path salesApp(Path root) throws Exception {
		Path xml = Files.createDirectories(root.resolve("mis2/dataManager/xml"));
		Files.write(xml.resolve("mis2.fsales.xml"), ("<dataset name=\"fsales\" datasource=\"mis2\" type=\"sql\">"
				+ "<sql>select region, yr, amount from t_fsales</sql></dataset>").getBytes("UTF-8"));
		return root;
	}

	public static void salesTable() throws Exception {
		DBAccess dba = new DBAccess();
		try {
			// Creating only if missing and then deleting leaves exactly these five rows, even when
			// another test has already filled the table.
			dba.executeUpdate("create table if not exists t_fsales(region varchar(10), yr int, amount int);"
					+ "delete from t_fsales; insert into t_fsales values('east',2020,10),('east',2021,4),('west',2020,5),"
					+ "('west',2021,2),('north',2021,1)", Collections.emptyList());
		} finally {
			// Closed in finally, so a failing statement still releases the DBAccess.
			dba.close();
		}
	}

	@Test
	public void fastQueryIsAppliedGraphedAndSaved() throws Exception {
		Path root = salesApp(TestWebRoot.copyShipped(tmp.getRoot().toPath()));
		try (TestWebApp app = new TestWebApp(root)) {
			salesTable();
			// Every step shares this prefix, so all requests act on fast query fq1.
			String base = "gezServlet?gezTarget=fastReport&resID=" + b64("fq1") + "&action=";
			assertTrue(app.get(base + "38&dataSourceName=" + b64("mis2") + "&dataSetName=" + b64("fsales"))
					.contains("{\"name\":\"AMOUNT\",\"type\":1}"));
			String fields = "[{\"name\":\"REGION\",\"title\":\"地区\",\"group\":true},{\"name\":\"AMOUNT\",\"aggr\":\"sum\"}]";
			// The filter keeps AMOUNT >= 2, the condition text read back below.
			String querys = "{\"groups\":[{\"name\":\"q\",\"filters\":[{\"name\":\"AMOUNT\",\"condition\":\"1\","
					+ "\"compare\":4,\"editorArg\":\"2\",\"dataType\":1}]}]}";
			JSONObject table = new JSONObject(app.get(base + "3&fields=" + b64(fields) + "&querys=" + b64(querys)));
			// REGION shows its title 地区, while AMOUNT has no title and keeps its name.
			assertEquals("[\"地区\",\"AMOUNT\"]", table.getJSONArray("cols").toString());
			// north (1) fails the filter; east sums 10+4=14 and west sums 5+2=7.
			assertEquals("[[\"east\",14],[\"west\",7]]", table.getJSONArray("rows").toString());

			app.get(base + "27&graphName=" + b64("g") + "&graph=" + b64("{\"category\":\"YR\",\"series\":[\"AMOUNT\"]}"));
			JSONObject graph = new JSONObject(app.get(base + "24&graphName=" + b64("g")));
			assertEquals("[\"2020\",\"2021\"]", graph.getJSONArray("categories").toString());
			// With the same filter, grouping by YR gives 2020 = 10+5 = 15 and 2021 = 4+2 = 6,
			// since north's 1 is dropped.
			assertEquals("[15,6]", graph.getJSONArray("series").getJSONObject(0).getJSONArray("data").toString());
			String image = app.get(base + "40&graphName=" + b64("g"));
			// The image path starts with "/", which is removed to resolve it under the web root.
			assertTrue(image, Files.size(root.resolve(image.substring(1))) > 0);

			app.get(base + "4&querys=" + b64(querys));
			assertEquals("AMOUNT >= 2", app.get(base + "61"));
			// The saved report's path comes back in "message", again starting with "/".
			JSONObject saved = new JSONObject(app.get(base + "6&raqName=" + b64("fq1")));
			Context ctx = new Context();
			try (Connection con = DataSourceManager.getDataSource("mis2").getConnection()) {
				// The engine computes the saved report on an open connection to mis2 put into the
				// context.
				ctx.setConnection("mis2", con);
				IReport r = new Engine(ReportUtils.read(root.resolve(saved.getString("message").substring(1)).toString()), ctx).calc();
				assertEquals("east", r.getCell(3, (short) 1).getValue());
				assertEquals(5, r.getRowCount());
			}
			// An action code the servlet does not handle must answer with state 500.
			assertEquals(500, new JSONObject(app.get(base + "99")).getInt("state"));
		}
	}
}
