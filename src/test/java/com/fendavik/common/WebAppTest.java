/*
 * Deploys a fresh copy of the shipped web root through TestWebApp for each test and drives it over
 * HTTP. The entry servlet adds and removes a subject and a data set, and the data set is computed
 * through DataSetTools. A signed-in session feeds the designer's user info and resource tree. The
 * chart servlets refuse missing files and files outside the chart folder, and the help-tip files
 * are served. Every request parameter value goes through b64, as the designer sends it.
 */
package com.fendavik.common;

import static com.fendavik.common.TestWebApp.b64;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixbeto.mis2.util.DBAccess;
import com.ixbeto.report4.dataset.DataSet;
import com.ixrotor.ngr.data.managers.DataSetTools;
import com.ixrotor.schedule.utils.PathUtils;
import com.ixrotor.schedule.utils.TestWebRoot;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The application as deployed with the shipped web.xml: the listener sets the application paths,
 * and the entry servlet's default module adds and removes a data subject (resource record and
 * subject file) and a data set (resource record and definition), whose definition then computes;
 * the sign-in stand-in puts the user in the session that the designer's resource tree reads; the
 * help-tip tag's script and style are served.
 */
public class WebAppTest {

	/**
	 * Each test gets its own temporary folder, removed after the test, so the files written there
	 * never reach the shipped tree.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void entryServletAddsAndRemovesASubject() throws Exception {
		Path root = TestWebRoot.copyShipped(tmp.getRoot().toPath());
		try (TestWebApp app = new TestWebApp(root)) {
			// The listener stores the root's real path with forward slashes. toRealPath resolves
			// links in the temporary folder path.
			assertEquals(root.toRealPath().toString().replace('\\', '/'), PathUtils.getAppPhyPath());
			String entry = "entryServlet?service=subject&action=";
			JSONObject added = new JSONObject(app.get(entry + "add&dataSourceName=" + b64("ds") + "&subjectName="
					+ b64("s1") + "&treeXMLString=" + b64("<tree/>") + "&resourceInfo="
					+ b64("{\"resName\":\"主题\",\"resDirId\":10000}")));
			assertEquals("主题", added.getString("name"));
			// The subject file is named subject_<data source>.<subject>.xml and holds the decoded
			// treeXMLString.
			Path file = root.resolve("mis2/dataManager/xml/subject_ds.s1.xml");
			assertEquals("<tree/>", new String(Files.readAllBytes(file), "UTF-8"));

			JSONArray removed = new JSONArray(app.get(entry + "remove&subjectNames="
					+ b64("subject_ds.s1.xml;" + added.getInt("id"))));
			assertEquals(1, removed.getJSONObject(0).getInt("result"));
			assertFalse(Files.exists(file));
			// get would throw on an error status, so an unsupported action is answered normally
			// with the message in the body.
			assertTrue(app.get(entry + "copy").contains("不支持的资源操作"));
		}
	}

	@Test
	public void entryServletAddsADataSetThatComputes() throws Exception {
		Path root = TestWebRoot.copyShipped(tmp.getRoot().toPath());
		DBAccess dba = new DBAccess();
		try {
			// The table lives in the system data source. Deleting its rows keeps the three
			// inserted rows the only ones on a rerun.
			dba.executeUpdate("create table if not exists t_sales_ds(region varchar(20), amount int)", Collections.emptyList());
			dba.executeUpdate("delete from t_sales_ds", Collections.emptyList());
			for (Object[] row : new Object[][] { { "东", 5 }, { "西", 20 }, { "南", 30 } }) {
				dba.executeUpdate("insert into t_sales_ds values(?, ?)", Arrays.asList(row));
			}
		} finally {
			dba.close();
		}
		// The SQL takes @least with default 10. The > sign is escaped as &gt; inside the XML.
		String definition = "<dataset name=\"sales\" datasource=\"mis2\" type=\"sql\"><sql>select region, amount from"
				+ " t_sales_ds where amount &gt; ? order by amount</sql><parameters><parameter type=\"1\" defaultValue=\"10\""
				+ " isDsParam=\"true\">@least</parameter></parameters></dataset>";
		try (TestWebApp app = new TestWebApp(root, "u1")) {
			String entry = "entryServlet?service=dataSet&action=";
			JSONObject added = new JSONObject(app.get(entry + "add&dataSourceName=" + b64("mis2") + "&dataSetName="
					+ b64("sales") + "&dataSetType=" + b64("sql") + "&content=" + b64(definition) + "&resourceInfo="
					+ b64("{\"resName\":\"销售\",\"resDirId\":\"10000\"}")));
			// serverPath is built as /mis2/dataManager/xml/<data source>.<data set>.xml.
			assertEquals("/mis2/dataManager/xml/mis2.sales.xml", added.getString("serverPath"));
			// A second add with the same data source and name answers "已存在", even under another
			// resource name.
			assertTrue(app.get(entry + "add&dataSourceName=" + b64("mis2") + "&dataSetName=" + b64("sales") + "&content="
					+ b64(definition) + "&resourceInfo=" + b64("{\"resName\":\"销售2\",\"resDirId\":\"10000\"}")).contains("已存在"));

			DataSet ds = DataSetTools.getDataSet(DataSetTools.getDataSetConfigContent("mis2", "sales"), null, true);
			// With the default 10, amounts 5, 20 and 30 leave 20 and 30 ordered by amount. Row 1
			// is therefore the first row, 西 with 20.
			assertEquals(2, ds.getRowCount());
			assertEquals("西", ds.getRowData(1)[0]);

			JSONArray removed = new JSONArray(app.get(entry + "remove&dataSetNames=" + b64("mis2.sales;" + added.getInt("id"))));
			assertEquals(1, removed.getJSONObject(0).getInt("result"));
			assertFalse(Files.exists(root.resolve("mis2/dataManager/xml/mis2.sales.xml")));
		}
	}

	@Test
	public void signedInUserGetsTheDesignerResourceTree() throws Exception {
		// The default cookie handler and the headless property are saved here so the finally block
		// can restore them.
		CookieHandler cookies = CookieHandler.getDefault();
		String headless = System.getProperty("java.awt.headless");
		// A CookieManager keeps the session cookie, so the user signed in on the first request is
		// seen by the later ones.
		CookieHandler.setDefault(new CookieManager());
		try (TestWebApp app = new TestWebApp(TestWebRoot.copyShipped(tmp.getRoot().toPath()))) {
			// No user filter is set for this app, so the signIn request alone puts u1 with orgs
			// 1,2 and role 3 in the session.
			app.get("signIn?userId=u1&orgs=1,2&roles=3");
			assertEquals("<UserInfo userId=\"u1\" orgs=\"1,2\" roles=\"3\"/>", app.get("MyGridAppServlet?type=getUserInfoMap"));
			assertTrue(app.get("MyGridAppServlet?type=getResourceFolder").contains("label=\"资源\""));
			// the tree opened at the root, or at no resource, is the root's; without resID no node is skipped
			String tree = app.get("MyGridAppServlet?type=initTreeInfo&resID=" + b64("10000"));
			assertTrue(tree, tree.startsWith("<Node label=\"资源\"") && tree.endsWith("</Node>"));
			assertEquals(tree, app.get("MyGridAppServlet?type=initTreeInfo"));
			assertTrue(app.get("MyGridAppServlet?type=getSubResources").contains("label=\"资源\""));
		} finally {
			CookieHandler.setDefault(cookies);
			// MyGridAppServlet's init turns headless mode off for the whole JVM
			if (headless == null) {
				System.clearProperty("java.awt.headless");
			} else {
				System.setProperty("java.awt.headless", headless);
			}
		}
	}

	@Test
	public void chartServletsAnswerAMissingFileWithAnError() throws Exception {
		try (TestWebApp app = new TestWebApp(TestWebRoot.copyShipped(tmp.getRoot().toPath()))) {
			// Both servlets take the chart file as a b64 path under the web root.
			for (String path : new String[] { "flashChartServlet?file=", "SvgChartServlet?action=getMapData&file=" }) {
				try {
					fail(path + " answered: " + app.get(path + b64("/mis2/missing.xml")));
				} catch (IOException e) {
					// HttpURLConnection reports a 500 answer as an IOException whose message
					// carries the status code.
					assertTrue(e.getMessage(), e.getMessage().contains(" 500 "));
				}
			}
		}
	}

	@Test
	public void chartServletsReadOnlyChartFiles() throws Exception {
		Path root = TestWebRoot.copyShipped(tmp.getRoot().toPath());
		// Only files under reportFiles/flexdesigner/reportFiles/complex count as chart files here.
		Path chart = Files.createDirectories(root.resolve("reportFiles/flexdesigner/reportFiles/complex")).resolve("r_A1.xml");
		Files.write(chart, "<chart caption=\"c\"/>".getBytes("UTF-8"));
		// This file lies under the web root but outside the chart folder. Its bytes are compared
		// after the requests to show it was left unchanged.
		Path other = root.resolve("mis2/custom/mis2datasourceConfig.xml");
		byte[] before = Files.readAllBytes(other);
		try (TestWebApp app = new TestWebApp(root)) {
			assertTrue(app.get("flashChartServlet?file=" + b64("/reportFiles/flexdesigner/reportFiles/complex/r_A1.xml"))
					.contains("caption=\"c\""));
			try {
				fail(app.get("flashChartServlet?file=" + b64("/mis2/custom/mis2datasourceConfig.xml")));
			} catch (IOException e) {
				assertTrue(e.getMessage(), e.getMessage().contains(" 500 "));
			}
			// This file lies outside the web root altogether and is also refused.
			Path outside = Files.createTempFile("outside", ".xml");
			outside.toFile().deleteOnExit();
			Files.write(outside, "<chart caption=\"o\"/>".getBytes("UTF-8"));
			try {
				fail(app.get("SvgChartServlet?action=getMapData&file=" + b64("/" + outside)));
			} catch (IOException e) {
				assertTrue(e.getMessage(), e.getMessage().contains(" 500 "));
			}
		}
		assertTrue(Arrays.equals(before, Files.readAllBytes(other)));
	}

	@Test
	public void helpTipFilesAreServed() throws Exception {
		try (TestWebApp app = new TestWebApp(TestWebRoot.copyShipped(tmp.getRoot().toPath()))) {
			// Both the script and the style sheet define helpDivMsg.
			assertTrue(app.get("mis2/gezComponents/helptips/js/helptip.js").contains("helpDivMsg"));
			assertTrue(app.get("mis2/gezComponents/helptips/style/css/helptip.css").contains("helpDivMsg"));
		}
	}
}
