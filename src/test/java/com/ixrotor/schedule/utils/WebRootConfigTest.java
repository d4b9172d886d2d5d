/*
 * Checks that the shipped configuration is read from a temporary copy of the web root under the
 * context "/demo". It covers the application path and name from PathUtils, the select-data limits
 * class named in GlobalServer.xml, and a file read through CustomerDataReader. It also covers
 * SourceUtil's JNDI prefix and servlet properties, and the URL and real-path helpers.
 */
package com.ixrotor.schedule.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixrotor.common.loadresource.SourceUtil;
import com.ixrotor.ngr.data.DataSetSelectDataLimitsUtil;
import com.ixrotor.ngr.data.ISelectDataLimits;
import com.ixrotor.utils.CustomerDataReader;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Path;

import javax.servlet.http.HttpServletRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WebRootConfigTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void shippedConfigurationIsReadUnderTheWebRoot() throws Exception {
		Path root = TestWebRoot.copyShipped(tmp.getRoot().toPath());
		TestWebRoot.use(root, "/demo");
		// Backslashes are turned into slashes so the comparison also holds where the platform
		// separator is a backslash.
		assertEquals(root.toString().replace('\\', '/'), PathUtils.getAppPhyPath());
		assertEquals("/demo", PathUtils.getAppName());

		// GlobalServer.xml names the class, conf.properties gives its answers
		ISelectDataLimits limits = DataSetSelectDataLimitsUtil.getSelectDataLimitsClass();
		assertEquals(Boolean.TRUE, limits.selectDataSource());
		assertEquals(Boolean.TRUE, limits.deletAndChange());

		// conf_customRoot "r;" puts the report reader's root at the application
		try (InputStream is = new CustomerDataReader().getInputStream("/WEB-INF/GlobalServer.xml")) {
			assertTrue(new String(is.readAllBytes(), "UTF-8").contains("SelectDataLimitsAchieve"));
		}

		assertEquals("java:comp/env", SourceUtil.getJNDIPrefix());
		// The shipped servlet properties are expected to hold two entries.
		assertEquals(2, SourceUtil.loadServletProp().size());

		// The proxy answers "/demo" to every method call, so the context path or any other string
		// getter the helpers call gives "/demo".
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { HttpServletRequest.class }, (proxy, m, args) -> "/demo");
		// The result is the context path, then /mis2, then the given path: /demo + /mis2 +
		// /Charts/pie.swf.
		assertEquals("/demo/mis2/Charts/pie.swf", PathUtils.getRelativeJspUrl(request, "/Charts/pie.swf"));
		assertEquals(root.toString().replace('\\', '/') + "/mis2/a.raq", PathUtils.getGezRealPath(request, "mis2/a.raq"));
	}
}
