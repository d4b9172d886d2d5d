/*
 * Builds a small resource tree with the application's resource service: a folder with three
 * sub-resources, one granted to role 5, one with no grant, one created by user u1. An embedded
 * Jetty server runs MyGridAppServlet behind a filter that puts u1 and role 5 into each request's
 * session, and the test asks for sub-resources, a resource path and the user info over HTTP. The
 * JVM's java.awt.headless property is saved before the server starts and restored after it stops.
 */
package com.ixrotor.flexdesigner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fendavik.resource.service.DefaultResourceService;
import com.ixbeto.mis2.access.UserInfo;
import com.ixbeto.mis2.util.DBAccess;
import com.ixrotor.common.util.Base64Util;
import com.ixrotor.schedule.utils.TestWebRoot;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The designer's resource tree (MyGridAppServlet in embedded Jetty) over resources made by the
 * resource service: a user sees the sub-resources granted to one of his roles and his own, with
 * their paths from the root, and not the others.
 */
public class MyGridAppServletTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void subResourcesAreThoseTheUserMaySee() throws Exception {
		TestWebRoot.use(TestWebRoot.copyShipped(tmp.getRoot().toPath()), "/demo");
		// add returns the id the service writes back into its map, and the sub-resources name this
		// id as their father.
		int folder = add("报表", 256, 10000, "u0");
		int granted = add("销售", 18, folder, "u0");
		add("秘密", 18, folder, "u0");
		int own = add("我的", 18, folder, "u1");
		DBAccess dba = new DBAccess();
		try {
			// Only 销售 gets a role privilege; 秘密 has none, and 我的 is seen as u1's own.
			dba.executeUpdate("insert into t_res_priv(res_id, priv_type, priv_id) values(?, ?, ?)",
					Arrays.asList(granted, "role", "5"));
		} finally {
			dba.close();
		}

		// Port 0 picks a free port, read back from the connector once started.
		Server server = new Server(0);
		ServletContextHandler cxt = new ServletContextHandler(ServletContextHandler.SESSIONS);
		Filter login = (req, resp, chain) -> {
			HttpSession session = ((HttpServletRequest) req).getSession();
			session.setAttribute("sys_UserInfo", new UserInfo("u1"));
			// Role 5 here matches the grant inserted above.
			session.setAttribute("sys_Roles_For_Cached_Resource", Arrays.asList(5));
			chain.doFilter(req, resp);
		};
		cxt.addFilter(new FilterHolder(login), "/*", EnumSet.of(DispatcherType.REQUEST));
		cxt.addServlet(MyGridAppServlet.class, "/grid");
		server.setHandler(cxt);
		// the servlet's init turns headless mode off for the whole JVM
		String headless = System.getProperty("java.awt.headless");
		server.start();
		try {
			String base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort()
					+ "/grid?type=";
			// resID and value are Base64-encoded, value being the folder's id and name joined by a
			// dash; each visible child answers encoded as id-path, the granted one as its id
			// followed by -资源/报表/销售.
			String xml = get(base + "getSubResources&resID=" + b64("0") + "&value=" + b64(folder + "-报表"));
			assertTrue(xml, xml.contains(Base64Util.Base64Encode(granted + "-资源/报表/销售")));
			assertTrue(xml, xml.contains(Base64Util.Base64Encode(own + "-资源/报表/我的")));
			assertFalse(xml, xml.contains("秘密"));
			assertEquals("资源/报表", get(base + "getResourcePath&resID=" + granted));
			// orgs is empty, as the UserInfo built in the filter is given only a user id.
			assertEquals("<UserInfo userId=\"u1\" orgs=\"\" roles=\"5\"/>", get(base + "getUserInfoMap"));
		} finally {
			server.stop();
			if (headless == null) {
				System.clearProperty("java.awt.headless");
			} else {
				System.setProperty("java.awt.headless", headless);
			}
		}
	}

	/**
	 * Passes the fields through a map and reads the new id the service puts back into it; the cast
	 * fails if no Integer id was set.
	 */
	private static int add(String name, int type, int fatherId, String creator) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("name", name);
		params.put("type", type);
		params.put("fatherId", fatherId);
		params.put("creator", creator);
		new DefaultResourceService().add(params);
		return (Integer) params.get("id");
	}

	/**
	 * Base64 from the application's utility, URL-encoded for the query string.
	 */
	private static String b64(String s) throws Exception {
		return URLEncoder.encode(Base64Util.Base64Encode(s), "UTF-8");
	}

	private static String get(String url) throws Exception {
		try (InputStream is = new URL(url).openStream()) {
			return new String(is.readAllBytes(), "UTF-8");
		}
	}
}
