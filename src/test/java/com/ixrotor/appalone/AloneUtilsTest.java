/*
 * Tests the push sample CustomerServlet in a running TestWebApp, and AloneUtils.getReportDefine,
 * which reads a report named by the Base64-encoded reportName parameter, relative to the
 * reportFiles home. A three-row report is written under that home first. A plain name then loads
 * it, while a name that climbs out with ".." must raise IllegalArgumentException.
 */
package com.ixrotor.appalone;

import static com.fendavik.common.TestWebApp.b64;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.fendavik.common.TestWebApp;
import com.ixbeto.report4.model.ReportDefine;
import com.ixbeto.report4.util.ReportUtils;
import com.ixrotor.common.util.Base64Util;
import com.ixrotor.schedule.utils.TestWebRoot;

import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.servlet.http.HttpServletRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The push sample (CustomerServlet) in the deployed application, and the rule it rests on: a report
 * is read by its name under the report home and nowhere else.
 */
public class AloneUtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void pushSampleReadsReportsUnderTheReportHomeOnly() throws Exception {
		Path root = TestWebRoot.copyShipped(tmp.getRoot().toPath());
		// createDirectories also succeeds when reportFiles already exists in the copied root.
		Path home = Files.createDirectories(root.resolve("reportFiles"));
		try (OutputStream os = Files.newOutputStream(home.resolve("r.raq"))) {
			// Three rows and two columns, so a row count of 3 shows that this file was the one
			// read.
			ReportUtils.write(os, new ReportDefine(3, 2));
		}
		try (TestWebApp app = new TestWebApp(root)) {
			// Parameter values go through b64, the same encoded form that request() builds below.
			assertEquals("返回给推送界面使用的数据.", app.get("CustomerServlet?action=0&reportID=" + b64("7") + "&reportName="
					+ b64("r.raq")));
			assertEquals(3, ((ReportDefine) AloneUtils.getReportDefine(request("r.raq"))).getRowCount());
			try {
				// This path leaves the report home through "..", so getReportDefine must refuse
				// it.
				AloneUtils.getReportDefine(request("../WEB-INF/web.xml"));
				fail();
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	/**
	 * A proxy request that answers only getParameter("reportName"), encoded with Base64Util; every
	 * other call returns null.
	 */
	private static HttpServletRequest request(String reportName) {
		return (HttpServletRequest) Proxy.newProxyInstance(AloneUtilsTest.class.getClassLoader(),
				new Class[] { HttpServletRequest.class }, (p, m, a) -> "getParameter".equals(m.getName())
						&& "reportName".equals(a[0]) ? Base64Util.Base64Encode(reportName) : null);
	}
}
