package com.fendavik.common;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Path;

import com.ixrotor.common.util.Base64Util;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The web application with its shipped web.xml, deployed at /demo from a web root (a copy of
 * src/main/webapp) in a Jetty server on a free port.
 */
public class TestWebApp implements AutoCloseable {

	private final Server server = new Server(0);

	public final String base;

	public TestWebApp(Path root) throws Exception {
		WebAppContext context = new WebAppContext(root.toString(), "/demo");
		context.setParentLoaderPriority(true);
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
