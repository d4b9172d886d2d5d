package com.valtavan.web.view.tag;

import static org.junit.Assert.assertTrue;

import com.ixrotor.schedule.utils.TestWebRoot;
import com.valtavan.web.view.DMServletTest;

import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.URL;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.Collections;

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
 * licence ships, so the cube page refuses.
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
}
