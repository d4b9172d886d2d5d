package com.ixrotor.flexdesigner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fendavik.common.TestWebApp;
import com.ixrotor.schedule.utils.TestWebRoot;

import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The designer's servlets in the deployed application: the formula editor's function lists read
 * from the shipped functions.xml, and the report file tree.
 */
public class DesignerServletsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void formulaEditorListsFunctionsOfACategoryOrASelection() throws Exception {
		try (TestWebApp app = new TestWebApp(TestWebRoot.copyShipped(tmp.getRoot().toPath()))) {
			String math = app.get("FormularServlet?formularType=" + std("4"));
			assertTrue(math, math.startsWith("<functions type=\"数学函数\"><function name=\"abs()\""));
			String tree = app.get("FormularServlet?formularType=" + std("11"));
			assertTrue(tree, tree.contains("<type name=\"条件\"><function name=\"if()\""));
			String chosen = app.get("FormularServlet?formularType=" + std("new") + "&jsonParam=" + URLEncoder.encode(
					"{\"type\":\"t\",\"detail\":[{\"字符串函数\":\"chn()||len()\"},{\"分页后运算函数\":\"ALL\"}]}", "UTF-8"));
			assertEquals(4, chosen.split("<function ").length - 1);
			assertTrue(chosen, chosen.contains("name=\"len()\"") && chosen.contains("name=\"pgall()\""));
		}
	}

	@Test
	public void reportTreeListsFoldersFirstAndOnlyReportFiles() throws Exception {
		Path root = TestWebRoot.copyShipped(tmp.getRoot().toPath());
		Path freedom = Files.createDirectories(root.resolve("reportFiles/flexdesigner/reportFiles/freedom"));
		Files.createDirectories(freedom.resolve("销售/空"));
		Files.write(freedom.resolve("销售/月报.raq"), new byte[1]);
		Files.write(freedom.resolve("b.raq"), new byte[1]);
		Files.write(freedom.resolve("b.raq_arg.json"), new byte[1]);
		try (TestWebApp app = new TestWebApp(root)) {
			String files = app.get("GenReportTree?type=file");
			assertTrue(files, files.matches("(?s).*label=\"freedom\".*<node label=\"销售\"[^>]*><node label=\"月报.raq\"[^>]*/></node>"
					+ "<node label=\"b.raq\"[^>]*/></node>"));
			String folders = app.get("GenReportTree?type=folder");
			assertTrue(folders, folders.matches("(?s).*<node label=\"销售\"[^>]*><node label=\"空\"[^>]*/></node></node>"));
		}
	}

	private static String std(String s) throws Exception {
		return URLEncoder.encode(Base64.getEncoder().encodeToString(s.getBytes("UTF-8")), "UTF-8");
	}
}
