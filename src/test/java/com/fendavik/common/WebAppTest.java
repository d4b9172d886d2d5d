package com.fendavik.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixrotor.common.util.Base64Util;
import com.ixrotor.schedule.utils.PathUtils;
import com.ixrotor.schedule.utils.TestWebRoot;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The application as deployed with the shipped web.xml: the listener sets the application paths,
 * and the entry servlet's default module adds a data subject (resource record and subject file)
 * and removes it again.
 */
public class WebAppTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void entryServletAddsAndRemovesASubject() throws Exception {
		Path root = TestWebRoot.copyShipped(tmp.getRoot().toPath());
		Server server = new Server(0);
		WebAppContext context = new WebAppContext(root.toString(), "/demo");
		context.setParentLoaderPriority(true);
		server.setHandler(context);
		server.start();
		try {
			assertEquals(root.toRealPath().toString().replace('\\', '/'), PathUtils.getAppPhyPath());
			String base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort()
					+ "/demo/entryServlet?service=subject&action=";
			JSONObject added = new JSONObject(get(base + "add&dataSourceName=" + b64("ds") + "&subjectName=" + b64("s1")
					+ "&treeXMLString=" + b64("<tree/>") + "&resourceInfo=" + b64("{\"resName\":\"主题\",\"resDirId\":10000}")));
			assertEquals("主题", added.getString("name"));
			Path file = root.resolve("mis2/dataManager/xml/subject_ds.s1.xml");
			assertEquals("<tree/>", new String(Files.readAllBytes(file), "UTF-8"));

			JSONArray removed = new JSONArray(get(base + "remove&subjectNames="
					+ b64("subject_ds.s1.xml;" + added.getInt("id"))));
			assertEquals(1, removed.getJSONObject(0).getInt("result"));
			assertFalse(Files.exists(file));
			assertTrue(get(base + "copy").contains("不支持的资源操作"));
		} finally {
			server.stop();
		}
	}

	private static String b64(String s) throws Exception {
		return java.net.URLEncoder.encode(Base64Util.Base64Encode(s), "UTF-8");
	}

	private static String get(String url) throws Exception {
		try (InputStream is = new URL(url).openStream()) {
			return new String(is.readAllBytes(), "UTF-8");
		}
	}
}
