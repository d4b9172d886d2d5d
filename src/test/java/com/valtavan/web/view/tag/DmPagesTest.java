package com.valtavan.web.view.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixrotor.schedule.utils.TestWebRoot;
import com.valtavan.dm.ParamList;
import com.valtavan.dm.Space;
import com.valtavan.server.ServerMsg;
import com.valtavan.server.User;
import com.valtavan.server.UserManager;
import com.valtavan.util.SpaceUtil;
import com.valtavan.web.view.DMServlet;
import com.valtavan.web.view.DMServletTest;
import com.valtavan.web.view.web.ExploreTree;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The shipped pages of the olap, list and group tags (dm/jsp) compiled and served by Jetty. No
 * licence ships, so the cube (opened past the licence check) is put in the session by a filter.
 */
public class DmPagesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Server server;

	private String base;

	private Path root() throws Exception {
		return TestWebRoot.copyShipped(tmp.newFolder("web").toPath());
	}

	private void start(Path root) throws Exception {
		server = new Server(0);
		WebAppContext context = new WebAppContext(root.toString(), "/demo");
		context.setParentLoaderPriority(true);
		context.setAttribute("org.eclipse.jetty.containerInitializers",
				Collections.singletonList(new ContainerInitializer(new JettyJasperInitializer(), null)));
		context.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
		context.addBean(new ServletContainerInitializersStarter(context), true);
		server.setHandler(context);
		server.start();
		base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/demo/";
		CookieHandler.setDefault(new CookieManager()); // the page's redirect keeps its session
	}

	@After
	public void stop() throws Exception {
		CookieHandler.setDefault(null);
		if (server != null) server.stop();
	}

	private String get(String path) throws Exception {
		try (InputStream is = new URL(base + path).openStream()) {
			return new String(is.readAllBytes(), "GBK");
		}
	}

	private String post(String path, String body) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(base + path).openConnection();
		con.setDoOutput(true);
		con.getOutputStream().write(body.getBytes("UTF-8"));
		try (InputStream is = con.getInputStream()) {
			return new String(is.readAllBytes(), "GBK");
		}
	}

	// A user of WEB-INF/remote signs in on the login page and sees the spaces (a wrong password
	// shows the server's message), opens a space in the session alone and changes the password
	// with the right old one only.
	@Test
	public void loginPageSignsInOpensSpaceAndChangesPassword() throws Throwable {
		Path root = root();
		Files.createDirectories(root.resolve("WEB-INF/remote/spaceFiles"));
		UserManager um = new UserManager();
		User u = new User("u1");
		u.setPassword("p1");
		um.addUser(u);
		um.save(root.resolve("WEB-INF/remote/users.dex").toString());
		SpaceUtil.serializeSe(new Space(new ParamList(), null, null), root.resolve("WEB-INF/remote/spaceFiles/s1.dsm").toString());
		start(root);
		String html = post("dm/jsp/login.jsp", "userId=u1&password=bad");
		assertTrue(html, html.contains(ServerMsg.getMessage("remote.userPwdError")));
		html = post("dm/jsp/login.jsp", "userId=u1&password=p1");
		assertTrue(html, html.contains("action=6&spaceName=s1"));
		assertEquals("ok", get("DMServletAjax?action=6&spaceName=s1"));
		assertEquals(0, DMServlet.globalCtx.getSemantics().count());
		html = post("DMServletAjax?action=8", "old=bad&new=p2");
		assertTrue(html, html.contains(ServerMsg.getMessage("remote.userPwdError")));
		post("DMServletAjax?action=8", "old=p1&new=p2");
		html = post("dm/jsp/login.jsp", "userId=u1&password=p2");
		assertTrue(html, html.contains("action=6&spaceName=s1"));
	}

	// Each image of the explorer tree (its connectors and node icons) is served.
	@Test
	public void explorerTreeImagesAreServed() throws Throwable {
		Path root = root();
		DMServletTest.writePivot(root.resolve("WEB-INF/dm/prompt/g.paj"));
		start(root);
		URL url = new URL(base);
		String html = new ExploreTree((HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { HttpServletRequest.class }, (p, m, a) -> m.getName().equals("getServerPort") ? url.getPort()
						: m.getName().equals("getScheme") ? "http" : m.getName().equals("getServerName") ? "localhost" : "/demo"))
				.generateHtml();
		Matcher m = Pattern.compile("src='" + base + "(dm/images/[^']*)'").matcher(html);
		int n = 0;
		for (; m.find(); n++) get(m.group(1));
		assertTrue(html, n >= 8);
	}

	// Without a licence the cube page opens the analysis file and refuses to compute it.
	@Test
	public void olapPageRefusesTheAnalysis() throws Throwable {
		Path root = root();
		DMServletTest.writeAnalysis(root, tmp);
		start(root);
		String html = get("dm/jsp/olap.jsp?majFile=/files/a.maj");
		assertTrue(html, html.contains("交叉分析失败") && !html.contains("olapTable"));
	}

	// The list page opens the list file and redirects to itself with the list's id.
	@Test
	public void listPageOpensTheList() throws Throwable {
		Path root = root();
		try (Connection con = DMServletTest.writeList(root)) {
			start(root);
			String html = get("dm/jsp/list.jsp?listFile=t.dwx&dsName=demo");
			assertTrue(html, html.matches("(?s).*var listId = 'list[0-9]+';.*"));
		}
	}

	// The pivot page opens the pivot file and writes its fields.
	@Test
	public void groupPageOpensThePivot() throws Throwable {
		Path root = root();
		DMServletTest.writePivot(root.resolve("files/g.paj"));
		start(root);
		String html = get("dm/jsp/group.jsp?pajFile=/files/g.paj");
		assertTrue(html, html.matches("(?s).*pajId='paj[0-9]+'.*>city<.*"));
	}

	// A filter value with a quote, set on the pivot page, keeps the page's script whole.
	@Test
	public void groupPageWritesFilterValueEscaped() throws Throwable {
		Path root = root();
		DMServletTest.writePivot(root.resolve("files/g.paj"));
		start(root);
		Matcher m = Pattern.compile("pajId='(paj[0-9]+)'").matcher(get("dm/jsp/group.jsp?pajFile=/files/g.paj"));
		assertTrue(m.find());
		get("DMServlet?action=5&pajId=" + m.group(1) + "&groupAction=filter&conditions="
				+ URLEncoder.encode("_,_city_,_s_9_,_O'Neil_,__,__,_and_,_1", "UTF-8"));
		String html = get("dm/jsp/group.jsp?pajId=" + m.group(1));
		assertTrue(html, html.contains("comQuery.conditions[0]") && !html.contains("O'Neil"));
	}
}
