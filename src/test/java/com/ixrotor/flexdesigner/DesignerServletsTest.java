/*
 * Runs the designer's servlets inside a TestWebApp built on a copy of the shipped web root and
 * checks their text answers. File-based tests write their inputs into that copy before the app
 * starts: reports under reportFiles/flexdesigner/reportFiles/freedom and saved SQL data set
 * definitions under mis2/dataManager/xml, which CheckFileServlet reads to build a common query.
 * Servlet parameters are Base64-encoded, through std for FormularServlet and TestWebApp.b64 for
 * the others. The helpers ds, report and commonQuery let several tests build a report from
 * dsFeature JSON and read back the groups of its common query.
 */
package com.ixrotor.flexdesigner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static com.fendavik.common.TestWebApp.b64;

import com.fendavik.common.TestWebApp;
import com.ixbeto.mis2.util.DBAccess;
import com.ixbeto.report4.model.ReportDefine;
import com.ixbeto.report4.usermodel.MacroMetaData;
import com.ixbeto.report4.usermodel.ReportGroup;
import com.ixbeto.report4.usermodel.SubReportConfig;
import com.ixbeto.report4.usermodel.SubReportMetaData;
import com.ixbeto.report4.util.ReportUtils;
import com.ixrotor.schedule.utils.TestWebRoot;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import mockit.Mock;
import mockit.MockUp;

/**
 * The designer's servlets in the deployed application: the formula editor's function lists read
 * from the shipped functions.xml, the report file tree, and the common query of a report whose
 * data set is a saved SQL definition, and the preview of a procedure data set.
 */
public class DesignerServletsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void formulaEditorListsFunctionsOfACategoryOrASelection() throws Exception {
		try (TestWebApp app = new TestWebApp(TestWebRoot.copyShipped(tmp.getRoot().toPath()))) {
			// formularType is one code per request: "4" answers one flat category, "11" a tree of
			// typed categories, and "new" a selection given in jsonParam.
			String math = app.get("FormularServlet?formularType=" + std("4"));
			assertTrue(math, math.startsWith("<functions type=\"数学函数\"><function name=\"abs()\""));
			String tree = app.get("FormularServlet?formularType=" + std("11"));
			assertTrue(tree, tree.contains("<type name=\"条件\"><function name=\"if()\""));
			// The selection names two functions of one category joined by || and a whole category
			// by ALL; four function elements come back, so that category holds two functions, one
			// of them pgall().
			String chosen = app.get("FormularServlet?formularType=" + std("new") + "&jsonParam=" + URLEncoder.encode(
					"{\"type\":\"t\",\"detail\":[{\"字符串函数\":\"chn()||len()\"},{\"分页后运算函数\":\"ALL\"}]}", "UTF-8"));
			// Splitting on "<function " gives one more piece than there are matches, hence the
			// minus one.
			assertEquals(4, chosen.split("<function ").length - 1);
			assertTrue(chosen, chosen.contains("name=\"len()\"") && chosen.contains("name=\"pgall()\""));
		}
	}

	@Test
	public void reportTreeListsFoldersFirstAndOnlyReportFiles() throws Exception {
		Path root = TestWebRoot.copyShipped(tmp.getRoot().toPath());
		Path freedom = Files.createDirectories(root.resolve("reportFiles/flexdesigner/reportFiles/freedom"));
		// The empty sub-folder must show in the folder tree only, and b.raq_arg.json is a non-.raq
		// file the file tree must leave out.
		Files.createDirectories(freedom.resolve("销售/空"));
		Files.write(freedom.resolve("销售/月报.raq"), new byte[1]);
		Files.write(freedom.resolve("b.raq"), new byte[1]);
		Files.write(freedom.resolve("b.raq_arg.json"), new byte[1]);
		try (TestWebApp app = new TestWebApp(root)) {
			String files = app.get("GenReportTree?type=file");
			// The pattern leaves no room for the empty folder 空 inside 销售, puts 销售 before b.raq,
			// and requires the answer to end right after the freedom node closes.
			assertTrue(files, files.matches("(?s).*label=\"freedom\".*<node label=\"销售\"[^>]*><node label=\"月报.raq\"[^>]*/></node>"
					+ "<node label=\"b.raq\"[^>]*/></node>"));
			String folders = app.get("GenReportTree?type=folder");
			assertTrue(folders, folders.matches("(?s).*<node label=\"销售\"[^>]*><node label=\"空\"[^>]*/></node></node>"));
		}
	}

	@Test
	public void checkFileServletBuildsTheCommonQueryOfAReport() throws Exception {
		Path root = TestWebRoot.copyShipped(tmp.getRoot().toPath());
		Path xml = Files.createDirectories(root.resolve("mis2/dataManager/xml"));
		// A saved SQL definition named orders on data source mis2; its file name is the data
		// source and the set name joined by a dot.
		Files.write(xml.resolve("mis2.orders.xml"), ("<dataset name=\"orders\" datasource=\"mis2\" type=\"sql\">"
				+ "<sql>select region, amount from t_cq_orders</sql></dataset>").getBytes("UTF-8"));
		Path freedom = Files.createDirectories(root.resolve("reportFiles/flexdesigner/reportFiles/freedom"));
		ReportDefine rd = new ReportDefine(1, 1);
		MacroMetaData macros = new MacroMetaData();
		// The macro's last argument comes back as the filter's editorArg below.
		macros.addMacro("area", "地区", (byte) 0, "东");
		rd.setMacroMetaData(macros);
		Map<String, String> props = new HashMap<String, String>();
		// dsFeature points at the public orders definition by name, so the servlet builds the
		// fields from the saved SQL.
		props.put("dataSetConfigJSON", "{\"dsFeature\":[{\"roleType\":\"public\",\"dataSourceName\":\"mis2\",\"name\":\"orders\"}]}");
		// macroFeature is stored Base64-encoded, here as an empty list.
		props.put("macroFeature", com.ixrotor.common.util.Base64Util.Base64Encode("[]"));
		rd.setCustomProperties(props);
		try (OutputStream os = Files.newOutputStream(freedom.resolve("t.raq"))) {
			ReportUtils.write(os, rd);
		}
		try (TestWebApp app = new TestWebApp(root)) {
			DBAccess dba = new DBAccess();
			try {
				// The saved SQL selects from t_cq_orders, so the table must exist, even with no
				// rows; its columns come back upper-cased as REGION and AMOUNT.
				dba.executeUpdate("create table if not exists t_cq_orders(region varchar(20), amount int)", Collections.emptyList());
			} finally {
				dba.close();
			}
			// action=2 answers the common query as JSON; the first group holds the macro filters
			// and the next one a data set's fields.
			String base = "CheckFileServlet?fileName=" + b64("t.raq") + "&filePath="
					+ b64("/reportFiles/flexdesigner/reportFiles/freedom/") + "&action=";
			JSONArray groups = new JSONObject(app.get(base + "2")).getJSONArray("groups");
			JSONObject macro = groups.getJSONObject(0).getJSONArray("filters").getJSONObject(0);
			assertEquals("area", macro.getString("name"));
			assertEquals("东", macro.getString("editorArg"));
			JSONObject fields = groups.getJSONObject(1);
			assertEquals("orders", fields.getString("name"));
			assertEquals(Arrays.asList("REGION", "AMOUNT"), Arrays.asList(fields.getJSONArray("filters").getJSONObject(0)
					.getString("name"), fields.getJSONArray("filters").getJSONObject(1).getString("name")));
		}
	}

	@Test
	public void checkFileServletWritesQueryConfigsInTheReportFolderOnly() throws Exception {
		Path root = TestWebRoot.copyShipped(tmp.getRoot().toPath());
		Path freedom = Files.createDirectories(root.resolve("reportFiles/flexdesigner/reportFiles/freedom"));
		try (TestWebApp app = new TestWebApp(root)) {
			// Action 3 writes a query config next to the report; the report outside the freedom
			// folder is expected to be refused.
			for (Path raq : new Path[] { freedom.resolve("t.raq"), root.resolve("t.raq") }) {
				try {
					// A refused write may answer HTTP 500, which the app's get raises as an
					// IOException; an IOException without that status still fails the test.
					app.get("CheckFileServlet?action=3&fileName=" + b64(raq.toString()) + "&filePath=" + b64("/") + "&config=" + b64("{}"));
				} catch (IOException e) {
					assertTrue(e.getMessage(), e.getMessage().contains(" 500 "));
				}
			}
		}
		// t.raq gives t_arg.json, the extension replaced by _arg.json.
		assertTrue(Files.exists(freedom.resolve("t_arg.json")));
		assertFalse(Files.exists(root.resolve("t_arg.json")));
	}

	@Test
	public void commonQueryOfAReportSkipsAComplexDataSetAndMacrosWithoutFeature() throws Exception {
		// A private complex_sql data set has no saved definition and is skipped, leaving one group
		// for the macro and one for orders, even though the report sets no macroFeature.
		ReportDefine rd = report("{\"roleType\":\"private\",\"dataSourceName\":\"mis2\",\"name\":\"c\","
				+ "\"xmlInfo\":\"<dataset type='complex_sql'/>\",\"complexSQL\":\"\"}," + ds("orders"));
		MacroMetaData macros = new MacroMetaData();
		macros.addMacro("area", "地区", (byte) 0, "东");
		rd.setMacroMetaData(macros);
		JSONArray groups = commonQuery("u.raq", rd);
		assertEquals(2, groups.length());
		assertEquals("area", groups.getJSONObject(0).getJSONArray("filters").getJSONObject(0).getString("name"));
		assertEquals("orders", groups.getJSONObject(1).getString("name"));
	}

	@Test
	public void commonQueryOfAGroupKeepsCommasAroundAReportWithoutDataSets() throws Exception {
		SubReportMetaData srm = new SubReportMetaData();
		// The middle sub-report has no dataSetConfigJSON; the group's answer must still parse as
		// JSON and list two groups, orders then items.
		for (String dss : new String[] { ds("orders"), null, ds("items") }) {
			SubReportConfig src = new SubReportConfig();
			src.setURLType((byte) 2);
			src.setSubReportDefine(report(dss));
			srm.addSubReportConfig(src);
		}
		ReportGroup rg = new ReportGroup();
		rg.setReportMetaData(srm);
		JSONArray groups = commonQuery("g", rg);
		assertEquals(2, groups.length());
		assertEquals("items", groups.getJSONObject(1).getString("name"));
	}

	@Test
	public void procDataSetPreviewCallsWithTheGivenParameterValue() throws Exception {
		// the test server binds no JNDI names, so the data source is the H2 one itself
		new MockUp<JNDIUtil>() {
			@Mock
			javax.sql.DataSource getDataSource(String name) {
				// A named in-memory H2 database, so the procedure call runs on H2's own upper
				// function.
				org.h2.jdbcx.JdbcDataSource h2 = new org.h2.jdbcx.JdbcDataSource();
				h2.setURL("jdbc:h2:mem:jndiProc");
				return h2;
			}
		};
		try (TestWebApp app = new TestWebApp(TestWebRoot.copyShipped(tmp.getRoot().toPath()))) {
			String q = "JNDIDataServlet?type=value&dsName=d&dataSourceName=mis2&dsType=proc&size=&globleParams=&sql="
					+ URLEncoder.encode(URLEncoder.encode("call upper(?)", "UTF-8"), "UTF-8") + "&params=" + URLEncoder.encode("'abc'", "UTF-8");
			// The answer is the column name, "@@", then the rows as XML elements named after the
			// column: upper('abc') gives ABC.
			assertEquals("UPPER(?1)@@<table><UPPER(?1)>ABC</UPPER(?1)></table>", app.get(q));
		}
	}

	/**
	 * One dsFeature entry for a public data set on mis2, matching a definition that commonQuery
	 * saves.
	 */
	private static String ds(String name) {
		return "{\"roleType\":\"public\",\"dataSourceName\":\"mis2\",\"name\":\"" + name + "\"}";
	}

	/**
	 * A one-cell report whose dataSetConfigJSON wraps the given entries; null leaves the
	 * properties empty, giving a report with no data sets.
	 */
	private static ReportDefine report(String dsFeature) {
		ReportDefine rd = new ReportDefine(1, 1);
		Map<String, String> props = new HashMap<String, String>();
		if (dsFeature != null) {
			props.put("dataSetConfigJSON", "{\"dsFeature\":[" + dsFeature + "]}");
		}
		rd.setCustomProperties(props);
		return rd;
	}

	/** The groups of the common query of a report (.raq name) or of a group (name without .rpg) */
	private JSONArray commonQuery(String fileName, Object model) throws Exception {
		// Each call copies the web root, writes the orders and items definitions, saves the model
		// in the freedom folder and builds the common query through a new TestWebApp.
		Path root = TestWebRoot.copyShipped(tmp.getRoot().toPath());
		Path xml = Files.createDirectories(root.resolve("mis2/dataManager/xml"));
		for (String ds : new String[] { "orders", "items" }) {
			Files.write(xml.resolve("mis2." + ds + ".xml"), ("<dataset name=\"" + ds + "\" datasource=\"mis2\" type=\"sql\">"
					+ "<sql>select region, amount from t_cq_orders</sql></dataset>").getBytes("UTF-8"));
		}
		Path freedom = Files.createDirectories(root.resolve("reportFiles/flexdesigner/reportFiles/freedom"));
		// A group is saved as name.rpg, while the request below passes fileName without that
		// extension.
		try (OutputStream os = Files.newOutputStream(freedom.resolve(model instanceof ReportGroup ? fileName + ".rpg" : fileName))) {
			if (model instanceof ReportGroup) {
				ReportUtils.writeReportGroup(os, (ReportGroup) model);
			} else {
				ReportUtils.write(os, (ReportDefine) model);
			}
		}
		try (TestWebApp app = new TestWebApp(root)) {
			DBAccess dba = new DBAccess();
			try {
				dba.executeUpdate("create table if not exists t_cq_orders(region varchar(20), amount int)", Collections.emptyList());
			} finally {
				dba.close();
			}
			return new JSONObject(app.get("CheckFileServlet?fileName=" + b64(fileName) + "&filePath="
					+ b64("/reportFiles/flexdesigner/reportFiles/freedom/") + "&action=2")).getJSONArray("groups");
		}
	}

	/**
	 * JDK Base64, then URL-encoded, since Base64 text may hold +, / and =.
	 */
	private static String std(String s) throws Exception {
		return URLEncoder.encode(Base64.getEncoder().encodeToString(s.getBytes("UTF-8")), "UTF-8");
	}
}
