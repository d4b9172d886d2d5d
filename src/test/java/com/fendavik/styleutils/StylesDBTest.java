/*
 * Writes two style rows through DBAccess on the shipped H2 system data source. The
 * selectedReportGroup row names blue, and a row of model blue holds the .title style with a font,
 * a background and a left border. StylesUtil.defaultStyleGroupWrite2CSS then turns the blue group
 * into globalTemp.css and globalTemp.xml, which are read back.
 */
package com.fendavik.styleutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixbeto.mis2.util.DBAccess;
import com.ixrotor.schedule.utils.TestWebRoot;
import com.ixrotor.utils.ReadFile;

import java.nio.file.Path;
import java.sql.ResultSet;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * DBAccess on the shipped system data source (H2 and its schema script): style rows written with
 * parameters are turned into the global style files by StylesUtil.
 */
public class StylesDBTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void styleRowsBecomeTheGlobalStyleFiles() throws Exception {
		Path root = TestWebRoot.copyShipped(tmp.getRoot().toPath());
		// The root is registered under context /demo so DBAccess and ReadFile resolve their paths
		// inside this copy.
		TestWebRoot.use(root, "/demo");
		String insert = "insert into t_stylefile(style_model, style_name, style_value) values(?,?,?)";
		DBAccess dba = new DBAccess();
		try {
			// The selectedReportGroup row names the group to write, and its own value stays empty.
			dba.executeUpdate(insert, Arrays.asList("selectedReportGroup", "blue", ""));
			dba.executeUpdate(insert, Arrays.asList("blue", ".title",
					"<font size=\"12\"/><background color=\"ff0000\"/>"
					+ "<borders><border for=\"left\" width=\"1\" color=\"255\"/></borders>"));
			// Counting with a bound parameter confirms that only one row belongs to model blue.
			ResultSet rs = dba.executeQuery("select count(*) from t_stylefile where style_model=?", Arrays.asList("blue"));
			rs.next();
			assertEquals(1, rs.getInt(1));
		} finally {
			dba.close();
		}

		StylesUtil.defaultStyleGroupWrite2CSS();
		String css = ReadFile.getFileContent("/mis2/styleManage/config/globalTemp.css");
		// Size 12 becomes 12px and color ff0000 becomes #ff0000, each marked !important.
		assertTrue(css, css.startsWith(".title{ \nfont-size:12px !important;\nbackground-color:#ff0000 !important;"));
		// The border color 255 is written as six hex digits, 0000ff.
		assertTrue(css, css.contains("border-left-color:#0000ff !important;"));
		assertTrue(ReadFile.getFileContent("/mis2/styleManage/config/globalTemp.xml").contains("<style name=\".title\">"));
	}
}
