package com.valtavan.web.view.tag;

import static org.junit.Assert.assertTrue;

import com.ixrotor.schedule.utils.TestWebRoot;
import com.valtavan.olap.model.CubeModel;
import com.valtavan.olap.model.CubeModelTest;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Path;
import java.util.Collections;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.http.HttpServletRequest;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The shipped OLAP page (dm/jsp/olap.jsp, the olap tag) compiled and served by Jetty. No licence
 * ships, so the cube (opened past the licence check) is put in the session by a filter.
 */
public class OlapTagTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// The page holds the cube's table, its id for the page's requests and the style dialog.
	@Test
	public void olapPageShowsTheCube() throws Throwable {
		Path root = TestWebRoot.copyShipped(tmp.newFolder("web").toPath());
		CubeModel cube = CubeModelTest.licensedCube(tmp);
		Server server = new Server(0);
		WebAppContext context = new WebAppContext(root.toString(), "/demo");
		context.setParentLoaderPriority(true);
		context.setAttribute("org.eclipse.jetty.containerInitializers",
				Collections.singletonList(new ContainerInitializer(new JettyJasperInitializer(), null)));
		context.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
		context.addBean(new ServletContainerInitializersStarter(context), true);
		Filter put = (req, resp, chain) -> {
			((HttpServletRequest) req).getSession().setAttribute("olap1", cube);
			chain.doFilter(req, resp);
		};
		context.addFilter(new FilterHolder(put), "/*", EnumSet.of(DispatcherType.REQUEST));
		server.setHandler(context);
		server.start();
		try {
			int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
			String html;
			try (InputStream is = new URL("http://localhost:" + port + "/demo/dm/jsp/olap.jsp?olapId=olap1").openStream()) {
				html = new String(is.readAllBytes(), "GBK");
			}
			assertTrue(html, html.contains("var olapId='olap1';"));
			assertTrue(html, html.matches("(?s).*<table id='olapTable'.*>E<.*>W<.*"));
			assertTrue(html, html.contains("submitCellStyle"));
		} finally {
			server.stop();
		}
	}
}
