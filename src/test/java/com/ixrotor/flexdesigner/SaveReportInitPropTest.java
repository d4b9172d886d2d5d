/*
 * Saves a JSON object of initial report properties through SaveReport.saveReportInitProp, then
 * reads reportPropConfig.xml in the temporary web-root copy to see that each value was written as
 * an XML element named after its key. Each of the 23 keys gets "v" plus its own name as its value,
 * so dispRadio is saved as vdispRadio.
 */
package com.ixrotor.flexdesigner;

import static org.junit.Assert.assertTrue;

import com.ixrotor.schedule.utils.TestWebRoot;
import java.nio.file.Files;
import java.nio.file.Path;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The designer saves its initial report properties into the shipped reportPropConfig.xml. */
public class SaveReportInitPropTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test public void initialReportPropertiesAreSaved() throws Exception {
		Path root = TestWebRoot.copyShipped(tmp.getRoot().toPath());
		TestWebRoot.use(root, "");
		JSONObject prop = new JSONObject();
		for (String k : new String[] { "dispRadio", "paperStyle", "unit", "printderic", "topMar", "bottomMar", "leftMar",
				"rightMar", "rowNum", "colNum", "rowHeight", "colWidth", "fontName", "fontSize", "indent", "align",
				"valign", "forecolor", "backcolor", "bold", "italic", "underline", "sizeMode" }) {
			prop.put(k, "v" + k);
		}
		new SaveReport().saveReportInitProp(prop.toString());
		String saved = new String(Files.readAllBytes(root.resolve("mis2/flexdesigner/designer/config/reportPropConfig.xml")), "UTF-8");
		// Only the first and the last key are checked. The saved text is the failure message, so a
		// failing run shows the whole file.
		assertTrue(saved, saved.contains("<dispRadio>vdispRadio</dispRadio>") && saved.contains("<sizeMode>vsizeMode</sizeMode>"));
	}
}
