/*
 * Runs the copied shipped web application in embedded Jetty, with a gezServlets.xml that registers
 * EchoServlet as "echo" with the init parameter greeting. A request to gezServlet with
 * gezTarget=echo must reach EchoServlet. It prints the greeting, whether RequestUtil returns the
 * very request it was handed, and the user id taken from the session. The test then checks that
 * RequestUtil holds no request on the test thread.
 */
package com.ixrotor.common.servlet;

import static org.junit.Assert.assertEquals;

import com.ixbeto.mis2.access.UserInfo;
import com.ixrotor.schedule.utils.PathUtils;
import com.ixrotor.schedule.utils.RequestUtil;
import com.ixrotor.schedule.utils.TestWebRoot;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The shipped web.xml (request filter) and a registry naming one servlet, in a Jetty container:
 * CommonServlet hands gezTarget to the registered servlet, which reads its registry parameters
 * and the request bound by RequestUtil.
 */
public class CommonServletTest {

	/**
	 * Public and static, so the container can create it from the class name written in the
	 * registry.
	 */
	public static class EchoServlet extends AbstractGezServlet {
		protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			// A UserInfo for "u1" is put into the session before RequestUtil.getUserId is called,
			// so the printed id shows where that id comes from.
			req.getSession().setAttribute("sys_UserInfo", new UserInfo("u1"));
			resp.getWriter().print(getInitParameter("greeting") + "," + (RequestUtil.getRequest() == req)
					+ "," + RequestUtil.getUserId());
		}
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void targetIsDispatchedToTheRegisteredServlet() throws Exception {
		Path root = TestWebRoot.copyShipped(tmp.getRoot().toPath());
		// Replaces any shipped registry, so echo is the only registered servlet.
		Files.write(root.resolve("WEB-INF/gezServlets.xml"), ("<servlets><servlet name=\"echo\" class=\""
				+ EchoServlet.class.getName() + "\" sort=\"1\"><param name=\"greeting\" value=\"hi\"/></servlet></servlets>")
				.getBytes("UTF-8"));
		// Port 0 lets the system choose a free port, which is read back from the connector below.
		Server server = new Server(0);
		WebAppContext context = new WebAppContext(root.toString(), "/demo");
		// Parent-first class loading makes the web application use the test classpath's classes,
		// including EchoServlet and RequestUtil.
		context.setParentLoaderPriority(true);
		context.addEventListener(new ServletContextListener() {
			public void contextInitialized(ServletContextEvent sce) {
				// Sets the application path from the servlet context when the web application
				// starts.
				PathUtils.setAppAbsPath(sce.getServletContext());
			}
		});
		server.setHandler(context);
		server.start();
		try {
			int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
			try (InputStream is = new URL("http://localhost:" + port + "/demo/gezServlet?gezTarget=echo").openStream()) {
				assertEquals("hi,true,u1", new String(is.readAllBytes(), "UTF-8"));
			}
			assertEquals(null, RequestUtil.getRequest());
		} finally {
			// Stopped in finally, so the server shuts down even when an assertion fails.
			server.stop();
		}
	}
}
