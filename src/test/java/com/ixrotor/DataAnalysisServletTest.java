package com.ixrotor;

import static com.fendavik.common.TestWebApp.b64;
import static org.junit.Assert.assertEquals;

import com.fendavik.common.TestWebApp;
import com.ixrotor.fastreport.FastReportServletTest;
import com.ixrotor.schedule.utils.TestWebRoot;

import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The data analysis servlet in the deployed application (gezServlet, target dataAnalysis): a fast
 * analysis chooses a data set and is switched to a pivot analysis, which keeps the data set and
 * lays out a cross table; saved, the pivot's define file is written.
 */
public class DataAnalysisServletTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void fastAnalysisSwitchedToPivotKeepsItsDataSet() throws Exception {
		Path root = FastReportServletTest.salesApp(TestWebRoot.copyShipped(tmp.getRoot().toPath()));
		try (TestWebApp app = new TestWebApp(root)) {
			FastReportServletTest.salesTable();
			String base = "gezServlet?gezTarget=dataAnalysis&reportDefineId=" + b64("da1") + "&action=";
			app.get(base + "getSelectDataSet&resType=12&dataSourceName=" + b64("mis2") + "&dataSetName=" + b64("fsales"));
			JSONObject switched = new JSONObject(app.get(base + "switchAnalySis&resType=12&targetResType=14"));
			assertEquals("/mis2/reportcenter/res/pivot/snapshot/", switched.getString("targetResPath"));

			String fields = "[{\"name\":\"REGION\",\"area\":\"row\"},{\"name\":\"YR\",\"area\":\"col\"},{\"name\":\"AMOUNT\"}]";
			JSONObject cross = new JSONObject(app.get(base + "apply&resType=14&fields=" + b64(fields)));
			assertEquals("[\"2020\",\"2021\"]", cross.getJSONArray("cols").toString());
			assertEquals("[[\"east\",10,4],[\"west\",5,2],[\"north\",null,1]]", cross.getJSONArray("rows").toString());

			app.get(base + "saveReport&resType=14");
			assertEquals(true, Files.exists(root.resolve("mis2/pivot/pivotDefine/da1.xml")));
			assertEquals(500, new JSONObject(app.get(base + "initBasic&resType=99")).getInt("state"));
			assertEquals(500, new JSONObject(app.get(base + "initBasic")).getInt("state"));
		}
	}
}
