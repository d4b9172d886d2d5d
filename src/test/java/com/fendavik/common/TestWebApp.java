package com.fendavik.common;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Path;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.http.HttpServletRequest;

import com.ixbeto.mis2.access.UserInfo;
import com.ixrotor.common.util.Base64Util;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The web application with its shipped web.xml, deployed at /demo from a web root (a copy of
 * src/main/webapp) in a Jetty server on a free port. The sign-in that the application leaves to an
 * outside module is stood in for by a filter that puts the given user in each session.
 */
public class TestWebApp implements AutoCloseable {

	private final Server server = new Server(0);

	public final String base;

	public TestWebApp(Path root) throws Exception {
		this(root, null);
	}

	public TestWebApp(Path root, String userId) throws Exception {
		WebAppContext context = new WebAppContext(root.toString(), "/demo");
		context.setParentLoaderPriority(true);
		if (userId != null) {
			Filter login = (req, resp, chain) -> {
				((HttpServletRequest) req).getSession().setAttribute("sys_UserInfo", new UserInfo(userId));
				chain.doFilter(req, resp);
			};
			context.addFilter(new FilterHolder(login), "/*", EnumSet.of(DispatcherType.REQUEST));
		}
		server.setHandler(context);
		server.start();
		base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/demo/";
	}

	/** GET of a path under the application, the body read as UTF-8 */
	public String get(String path) throws Exception {
		try (InputStream is = new URL(base + path).openStream()) {
			return new String(is.readAllBytes(), "UTF-8");
		}
	}

	/** A request parameter value as the designer sends it: Base64Util-encoded, URL-encoded */
	public static String b64(String s) throws Exception {
		return URLEncoder.encode(Base64Util.Base64Encode(s), "UTF-8");
	}

	public void close() throws Exception {
		server.stop();
	}
}
