package com.valtavan.web.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixrotor.schedule.utils.TestWebRoot;
import com.valtavan.olap.model.BaseConfig;
import com.valtavan.olap.model.CubeModel;
import com.valtavan.olap.model.CubeModelTest;
import com.valtavan.cellset.BaseCell;
import com.valtavan.cellset.datalist.DataList;
import com.valtavan.cellset.datalist.RowCell;
import com.valtavan.cellset.series.SQLSeriesConfig;
import com.valtavan.util.CellSetUtil;
import com.valtavan.util.SpaceUtil;
import com.valtavan.dm.Context;
import com.valtavan.dm.print.PrintFrame;
import com.valtavan.dm.view.applet.HtmlPrintApplet;
import com.valtavan.olap.model.CellSetEx;
import com.valtavan.dm.Param;
import com.valtavan.dm.ParamList;
import com.valtavan.dm.PasswordBox;
import com.valtavan.dm.Space;
import com.valtavan.dm.Table;
import com.valtavan.olap.model.GroupModelConfig;
import com.valtavan.olap.model.GroupUtils;
import com.valtavan.resources.EngineMessage;
import com.valtavan.web.view.group.GroupSaveUtil;
import com.valtavan.web.view.list.ListSaveUtil;
import com.valtavan.web.view.olap.OlapSaveUtil;
import com.valtavan.web.view.web.SessionContext;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.net.CookieHandler;
import java.net.HttpURLConnection;
import java.net.CookieManager;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.nio.file.Path;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.After;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The shipped web.xml in Jetty: DMServlet starts with WEB-INF/dmConfig.xml. No licence ships, so
 * no cube is computed; the save/open page that a JSP would be is a small servlet calling OlapSaveUtil.
 */
public class DMServletTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Server server;

	private Path root;

	private String base;

	public static class FilePage extends HttpServlet {
		protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws java.io.IOException {
			try {
				if ("param".equals(req.getParameter("do"))) {
					Context ctx = SessionContext.getContext(req.getSession());
					if (ctx.getParam("b") == null) {
						ctx.addParam(new Param("a", Param.VAR, "1"));
						ctx.addParam(new Param("b", Param.EXP, "a"));
					}
					resp.getWriter().print(SessionContext.getExpParamValue(req.getSession(), "b"));
				} else if ("group".equals(req.getParameter("do"))) {
					req.setAttribute("pajId", "g1");
					GroupSaveUtil.open(req, new File(req.getServletContext().getRealPath("/files/g.paj")));
				} else if ("list".equals(req.getParameter("do"))) {
					ListSaveUtil.open(req, req.getServletContext().getRealPath("/WEB-INF/dm/dwx/t.dwx"), "demo");
				} else if ("cube".equals(req.getParameter("do"))) {
					Table t = new Table(new String[] { "area", "prod", "amount" });
					t.newLast(new Object[] { "E", "p1", 10.0 });
					GroupModelConfig c = new GroupModelConfig(t);
					c.setGroupColumns(new String[] { "area", "prod" });
					c.setVerticalGroupCols(new String[] { "prod" });
					CubeModel m = new CubeModel() {
						public void dataChanged() {
						}
					};
					m.setConfig(GroupUtils.translateConfig(c, SessionContext.getContext(req.getSession())));
					req.getSession().setAttribute("c1", m);
				} else if ("save".equals(req.getParameter("do"))) {
					resp.getWriter().print(OlapSaveUtil.save(req, req.getParameter("name"), "olap1"));
				} else {
					OlapSaveUtil.open(req, new File(req.getServletContext().getRealPath("/files/a.maj")), "olap2", null,
							false);
					resp.getWriter().print("opened");
				}
			} catch (Throwable t) {
				resp.getWriter().print("error:" + t.getMessage());
			}
		}
	}

	private Path root() throws Exception {
		if (root == null) root = TestWebRoot.copyShipped(tmp.newFolder("web").toPath());
		return root;
	}

	private void start() throws Throwable {
		Path root = root();
		server = new Server(0);
		WebAppContext context = new WebAppContext(root.toString(), "/demo");
		context.setParentLoaderPriority(true);
		context.addServlet(new ServletHolder(new FilePage()), "/filePage");
		server.setHandler(context);
		server.start();
		base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/demo/";
	}

	@After
	public void stop() throws Exception {
		CookieHandler.setDefault(null);
		if (server != null) server.stop();
	}

	private String get(String path) throws Exception {
		try (InputStream is = new URL(base + path).openStream()) {
			return new String(is.readAllBytes(), "UTF-8");
		}
	}

	// A request for a cube that the session does not hold answers an error.
	@Test
	public void olapRequestWithoutCubeAnswersError() throws Throwable {
		start();
		assertTrue(DMServlet.dmHome, DMServlet.dmHome.replace(File.separatorChar, '/').contains("/WEB-INF/dm"));
		String html = get("DMServlet?action=2&olapId=none&cid=A5");
		assertTrue(html, html.startsWith("error:"));
	}

	// Showing or hiding the chart of a cube held in the session answers the cube's table again.
	@Test
	public void showChartAnswersTable() throws Throwable {
		start();
		CookieHandler.setDefault(new CookieManager());
		get("filePage?do=cube");
		String html = get("DMServlet?action=38&olapId=c1&needFixedHeader=no");
		assertTrue(html, html.matches("(?s).*>p1<.*>E<.*"));
	}

	// A graph that is not held (never made or already read) answers not found.
	@Test
	public void unknownGraphAnswersNotFound() throws Throwable {
		start();
		assertEquals(404, ((HttpURLConnection) new URL(base + "DMServlet?action=20&graphId=1").openConnection()).getResponseCode());
	}

	/** A data list t.dwx in WEB-INF/dm/dwx over table T of the H2 data source "demo" named in dmConfig.xml */
	public static Connection writeList(Path root) throws Exception {
		Connection con = DriverManager.getConnection("jdbc:h2:mem:weblist;DB_CLOSE_DELAY=-1");
		con.createStatement().execute("create table if not exists T(NAME varchar(10), AMOUNT int);"
				+ "delete from T; insert into T values('apple', 3), ('pear', 5)");
		Path cfg = root.resolve("WEB-INF/dmConfig.xml");
		Files.write(cfg, new String(Files.readAllBytes(cfg), "UTF-8").replace("</dmConfig>", "<ds name=\"demo\">"
				+ "<dbType>0</dbType><driver>org.h2.Driver</driver><url>jdbc:h2:mem:weblist</url></ds></dmConfig>")
				.getBytes("UTF-8"));
		DataList dl = new DataList(2, 2);
		((RowCell) dl.getRowCell(2)).setLevel(1);
		dl.getCell(1, 1).setValue("Name");
		dl.getCell(2, 1).setExpString("NAME");
		dl.getCell(2, 2).setExpString("AMOUNT");
		SQLSeriesConfig sc = new SQLSeriesConfig();
		sc.setSQL("select NAME, AMOUNT from T order by NAME");
		dl.setSeriesConfig(sc);
		Files.createDirectories(root.resolve("WEB-INF/dm/dwx"));
		CellSetUtil.writeDataList(root.resolve("WEB-INF/dm/dwx/t.dwx").toString(), dl);
		return con;
	}

	// A data list over a database table named in dmConfig.xml: the list page's request answers
	// the records read through the list's SQL.
	@Test
	public void dataListShowsTableRecords() throws Throwable {
		try (Connection con = writeList(root())) {
			start();
			CookieHandler.setDefault(new CookieManager()); // one session for the page and its requests
			get("filePage?do=list&listId=l1");
			String html = get("DMServlet?action=41&listId=l1&listAction=get&height=500&band=1");
			assertTrue(html, html.matches("(?s).*v:'Name'.*v:'apple'.*v:'3'.*v:'pear'.*v:'5'.*"));
		}
	}

	// A pivot saved as .paj (areas grouped, amounts summed): the pivot page's request answers the
	// groups, expanding one lists its cities, and a statistic chosen on the page is computed.
	@Test
	public void pivotShowsGroups() throws Throwable {
		writePivot(root().resolve("files/g.paj"));
		start();
		CookieHandler.setDefault(new CookieManager());
		get("filePage?do=group");
		String html = get("DMServlet?action=5&pajId=g1&groupAction=get");
		assertTrue(html, html.matches("(?s).*>E<.*>15.0<.*>W<.*>7.0<.*"));
		html = get("DMServlet?action=5&pajId=g1&groupAction=flex&cid=A1");
		assertTrue(html, html.matches("(?s).*>E1<.*>E2<.*>W<.*"));
		// fields, groups and a statistic set from the page (the action quotes each statistic column)
		html = get("DMServletAjax?action=5&pajId=g1&groupAction=info&fields=city,amount&status=1,1"
				+ "&rowGroups=area&colGroups=&calcColumns=amount&calcFunctions=" + URLEncoder.encode("最大", "UTF-8"));
		assertTrue(html, html.matches("(?s).*>E<.*>10.0<.*>W<.*>7.0<.*"));
	}

	/** The analysis files/a.maj of the CubeModelTest cube, its matrix group in WEB-INF/dm/data */
	public static void writeAnalysis(Path root, TemporaryFolder tmp) throws Throwable {
		BaseConfig config = CubeModelTest.config(tmp.getRoot().getPath());
		Files.copy(tmp.getRoot().toPath().resolve("sales.mtxg"), root.resolve("WEB-INF/dm/data/sales.mtxg"));
		Files.createDirectories(root.resolve("files"));
		try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(root.resolve("files/a.maj")))) {
			config.write(out);
		}
	}

	// The print applet, run over the print page's parameters (action 14) as the example does, reads
	// the pivot's table through action 15 in the page's session and shows its print preview.
	@Test
	public void printAppletPreviewsThePivot() throws Throwable {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		writePivot(root().resolve("files/g.paj"));
		start();
		CookieManager cm = new CookieManager();
		CookieHandler.setDefault(cm);
		get("filePage?do=group");
		String sid = cm.getCookieStore().getCookies().get(0).getValue();
		CookieHandler.setDefault(null);
		new Thread(() -> {
			try {
				HtmlPrintApplet.main(new String[] { base + "DMServlet?action=14&olapId=g1", sid });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}).start();
		PrintFrame pf = null;
		for (int i = 0; i < 100 && pf == null; i++, Thread.sleep(100)) {
			for (Window w : Window.getWindows()) {
				if (w instanceof PrintFrame && w.isShowing()) pf = (PrintFrame) w;
			}
		}
		assertTrue(pf != null);
		CellSetEx cs = pf.getPageBuilder().getCellSet();
		assertEquals("E", cs.getCell(1, 1).getValue());
		assertEquals("W", cs.getCell(2, 1).getValue());
		pf.dispose();
	}

	/** A pivot file: areas grouped, amounts summed */
	public static void writePivot(Path file) throws Exception {
		Table t = new Table(new String[] { "area", "city", "amount" });
		t.newLast(new Object[] { "E", "E1", 10.0 });
		t.newLast(new Object[] { "E", "E2", 5.0 });
		t.newLast(new Object[] { "W", "W1", 7.0 });
		GroupModelConfig c = new GroupModelConfig(t);
		c.setGroupColumns(new String[] { "area" });
		c.setColumnsOrder(new String[] { "city", "amount" });
		c.setCalcFunctions(new String[] { "SUM" }, new String[] { "amount" });
		Files.createDirectories(file.getParent());
		try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(file))) {
			c.write(out);
		}
	}

	// A parameter set from the page: the expression parameters that use it are calculated again.
	@Test
	public void modifiedParamRecalculatesExpressions() throws Throwable {
		start();
		CookieHandler.setDefault(new CookieManager());
		assertEquals("1", get("filePage?do=param"));
		get("DMServlet?action=9&name=a&isWhere=false&value=5");
		assertEquals("5", get("filePage?do=param"));
	}

	// A parameter that neither the session nor a space holds is named as unknown.
	@Test
	public void unknownParamIsNamed() throws Throwable {
		start();
		assertEquals("<script>alert('" + EngineMessage.get().getMessage("Expression.unknownSymbol") + "x');</script>",
				get("DMServlet?action=9&name=x&isWhere=false&value=5"));
	}

	/** Space p.dsm of pl loaded at start-up through dmConfig.xml; t.dwx reads the rows whose AMOUNT > param */
	private static void writeSpaceList(Path root, ParamList pl, String param) throws Exception {
		Files.createDirectories(root.resolve("WEB-INF/dm/dsm"));
		SpaceUtil.serializeSe(new Space(pl, null, null), root.resolve("WEB-INF/dm/dsm/p.dsm").toString());
		Path cfg = root.resolve("WEB-INF/dmConfig.xml");
		Files.write(cfg, new String(Files.readAllBytes(cfg), "UTF-8").replace("</dmConfig>",
				"<config><name>loadDsms</name><value>p.dsm</value></config></dmConfig>").getBytes("UTF-8"));
		String dwx = root.resolve("WEB-INF/dm/dwx/t.dwx").toString();
		DataList dl = CellSetUtil.readDataList(dwx);
		SQLSeriesConfig sc = (SQLSeriesConfig) dl.getSeriesConfig();
		sc.setSQL("select NAME, AMOUNT from T where AMOUNT > ? order by NAME");
		sc.addParam(param, (byte) 0);
		CellSetUtil.writeDataList(dwx, dl);
	}

	/** The list page's rows in the current session */
	private String list() throws Exception {
		get("filePage?do=list&listId=l1");
		return get("DMServlet?action=41&listId=l1&listAction=get&height=500&band=1");
	}

	// A parameter of the space loaded at start-up, set from one session's page: that session's
	// list reads the new value, another session's list keeps the space's value.
	@Test
	public void paramValueStaysInItsSession() throws Throwable {
		Path root = root();
		try (Connection con = writeList(root)) {
			ParamList pl = new ParamList();
			pl.add(new Param("minQty", Param.ARG, "0"));
			writeSpaceList(root, pl, "minQty");
			start();
			CookieHandler.setDefault(new CookieManager());
			get("DMServlet?action=9&name=minQty&isWhere=false&value=4");
			String html = list();
			assertTrue(html, html.contains("v:'pear'") && !html.contains("v:'apple'"));
			CookieHandler.setDefault(new CookieManager());
			html = list();
			assertTrue(html, html.contains("v:'pear'") && html.contains("v:'apple'"));
		}
	}

	// An expression parameter of the space loaded at start-up over a parameter set from one
	// session's page: that session's list reads it calculated anew, another session's list keeps
	// the space's value.
	@Test
	public void expParamValueStaysInItsSession() throws Throwable {
		Path root = root();
		try (Connection con = writeList(root)) {
			ParamList pl = new ParamList();
			pl.add(new Param("minQty", Param.ARG, "0"));
			pl.add(new Param("lim", Param.EXP, "minQty+0"));
			writeSpaceList(root, pl, "lim");
			start();
			CookieHandler.setDefault(new CookieManager());
			String html = list();
			assertTrue(html, html.contains("v:'pear'") && html.contains("v:'apple'"));
			get("DMServlet?action=9&name=minQty&isWhere=false&value=4");
			html = list();
			assertTrue(html, html.contains("v:'pear'") && !html.contains("v:'apple'"));
			CookieHandler.setDefault(new CookieManager());
			html = list();
			assertTrue(html, html.contains("v:'pear'") && html.contains("v:'apple'"));
		}
	}

	// A data source named without its dbType: the rest of the configuration, a space, still loads.
	@Test
	public void sourceWithoutDbTypeLoads() throws Throwable {
		Path root = root();
		try (Connection con = writeList(root)) {
			Path cfg = root.resolve("WEB-INF/dmConfig.xml");
			Files.write(cfg, new String(Files.readAllBytes(cfg), "UTF-8").replace("<dbType>0</dbType>", "")
					.getBytes("UTF-8"));
			ParamList pl = new ParamList();
			pl.add(new Param("minAmt", Param.ARG, "4"));
			writeSpaceList(root, pl, "minAmt");
			start();
			CookieHandler.setDefault(new CookieManager());
			String html = list();
			assertTrue(html, html.contains("v:'pear'") && !html.contains("v:'apple'"));
		}
	}

	// A column shown in a password box: the page shows its mask and carries no value of it.
	@Test
	public void maskedColumnValuesStayOutOfPage() throws Throwable {
		Path root = root();
		try (Connection con = writeList(root)) {
			String dwx = root.resolve("WEB-INF/dm/dwx/t.dwx").toString();
			DataList dl = CellSetUtil.readDataList(dwx);
			((BaseCell) dl.getCell(2, 2)).setEditStyle(new PasswordBox());
			CellSetUtil.writeDataList(dwx, dl);
			start();
			CookieHandler.setDefault(new CookieManager());
			String html = list();
			assertTrue(html, html.contains("disV:'*'") && !html.contains("v:'3'") && !html.contains("v:'5'"));
		}
	}

	// An analysis file is opened only with a licence: without one the matrix is not computed; no
	// analysis is saved outside the user's folder.
	@Test
	public void savedAnalysisOpensOnlyWithLicence() throws Throwable {
		writeAnalysis(root(), tmp);
		start();
		String r = get("filePage?do=open");
		assertTrue(r, r.startsWith("error:") && r.contains("licence"));
		assertEquals("false", get("filePage?do=save&name=../a"));
	}
}
