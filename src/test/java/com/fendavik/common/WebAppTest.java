package com.fendavik.common;

import static com.fendavik.common.TestWebApp.b64;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixrotor.schedule.utils.PathUtils;
import com.ixrotor.schedule.utils.TestWebRoot;

import java.nio.file.Files;
import java.nio.file.Path;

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
		try (TestWebApp app = new TestWebApp(root)) {
			assertEquals(root.toRealPath().toString().replace('\\', '/'), PathUtils.getAppPhyPath());
			String entry = "entryServlet?service=subject&action=";
			JSONObject added = new JSONObject(app.get(entry + "add&dataSourceName=" + b64("ds") + "&subjectName="
					+ b64("s1") + "&treeXMLString=" + b64("<tree/>") + "&resourceInfo="
					+ b64("{\"resName\":\"主题\",\"resDirId\":10000}")));
			assertEquals("主题", added.getString("name"));
			Path file = root.resolve("mis2/dataManager/xml/subject_ds.s1.xml");
			assertEquals("<tree/>", new String(Files.readAllBytes(file), "UTF-8"));

			JSONArray removed = new JSONArray(app.get(entry + "remove&subjectNames="
					+ b64("subject_ds.s1.xml;" + added.getInt("id"))));
			assertEquals(1, removed.getJSONObject(0).getInt("result"));
			assertFalse(Files.exists(file));
			assertTrue(app.get(entry + "copy").contains("不支持的资源操作"));
		}
	}
}
