/*
 * Checks the designer's report groups on a temporary copy of the shipped web root. A group with
 * two sheets is saved under a folder and read back by its Base64-encoded name. The common query
 * panel built from the group's data sets must parse as JSON. Saving into a path that a plain file
 * blocks must throw. Each test first points the application paths at the copy through
 * TestWebRoot.use, so that the calls after it read and write there.
 */
package com.ixrotor.flexdesigner;

import static org.junit.Assert.assertEquals;

import com.ixrotor.common.util.Base64Util;
import com.ixrotor.flexdesigner.vo.DataSetConfig;
import com.ixrotor.flexdesigner.vo.ReportGroupVO;
import com.ixrotor.flexdesigner.vo.ReportXML;
import com.ixrotor.schedule.utils.TestWebRoot;
import com.ixrotor.utils.RBPReportGroupProcesor;
import java.nio.file.Files;
import java.nio.file.Path;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A new report group of the designer is saved and opened again with its items. */
public class ReportGroupUtilsTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test public void newReportGroupIsSavedAndOpenedInARootApplication() throws Exception {
		// An empty context path makes the application sit at the root context, with no prefix
		// before its own paths.
		TestWebRoot.use(TestWebRoot.copyShipped(tmp.getRoot().toPath()), ""); // the application at the root context
		ReportGroupVO group = ReportGroupUtils.createReportGroup(2);
		ReportGroupUtils.saveReportGroup(group, "/reportFiles/flexdesigner/reportFiles/freedom", "g");
		// Saving takes the group name plain, while reading takes it Base64-encoded, so "g" is
		// encoded here before it is looked up again.
		ReportGroupVO back = ReportGroupUtils.readReportGroup(Base64Util.Base64Encode("g"), "/reportFiles/flexdesigner/reportFiles/freedom", "u");
		assertEquals(2, back.getReportXMLList().size());
		// Index 1 is the second sheet; the title sheet2 is expected to come from createReportGroup
		// and to survive the save and read.
		assertEquals("sheet2", ((ReportXML) back.getReportXMLList().get(1)).getSheet().getTitle());
	}

	@Test public void panelOfDataSetsWithoutXmlBeforeAnotherIsValidJson() throws Exception {
		TestWebRoot.use(TestWebRoot.copyShipped(tmp.getRoot().toPath()), "");
		ReportGroupVO group = ReportGroupUtils.createReportGroup(2);
		// Only the third data set has XML, so ds2 is expected as the first and only group in the
		// panel even though it comes after the two empty ones.
		String[] xmls = { "", "", "<dataset type=\"sql\"/>" }; // the first two give no panel group
		for (int i = 0; i < xmls.length; i++) {
			DataSetConfig ds = new DataSetConfig();
			ds.setName("ds" + i);
			ds.setXmlInfo(xmls[i]);
			((ReportXML) group.getReportXMLList().get(i == 0 ? 0 : 1)).getDatasets().add(ds);
		}
		String panel = new RBPReportGroupProcesor().createCommonQuery(group);
		assertEquals("ds2", new JSONObject(panel).getJSONArray("groups").getJSONObject(0).getString("name"));
	}

	@Test(expected = RuntimeException.class) public void groupThatCannotBeWrittenIsNotReportedSaved() throws Exception {
		Path root = TestWebRoot.copyShipped(tmp.getRoot().toPath());
		TestWebRoot.use(root, "");
		// The group folder is expected under this name, and the plain file in its place keeps that
		// folder from being made, so the save must fail.
		Files.createFile(root.resolve("full")); // a file where the group's folder would be
		ReportGroupUtils.saveReportGroup(ReportGroupUtils.createReportGroup(1), "/full", "g");
	}
}
