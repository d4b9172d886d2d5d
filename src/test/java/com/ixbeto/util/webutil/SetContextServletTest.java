/*
 * Tests SetContextServlet.init in designer mode, which is switched on by the system property
 * ___designerFlag. The initial Context it builds must be a DesignerConfigContext that takes its
 * data sources from the data source management of a copied shipped web root, with the first one as
 * the default. reset clears the property and the static initial context after the test, so no
 * other test sees either.
 */
package com.ixbeto.util.webutil;

import static org.junit.Assert.*;

import com.ixbeto.report4.usermodel.Context;
import com.ixrotor.schedule.utils.TestWebRoot;
import com.valtavan.dm.Env;

import java.lang.reflect.Proxy;
import java.sql.Connection;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SetContextServletTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@After public void reset() {
		System.clearProperty("___designerFlag");
		Context.setInitCtx(null);
	}

	/** 设计器运行时初始计算环境的数据源取自数据源管理，第一个为缺省数据源，并登记到引擎 */
	@Test public void designerModeTakesTheManagedDataSources() throws Exception {
		// Copies the shipped web root into the temporary folder and uses it as the application
		// root for context path /demo.
		TestWebRoot.use(TestWebRoot.copyShipped(tmp.getRoot().toPath()), "/demo");
		System.setProperty("___designerFlag", "true");
		final ServletContext app = (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { ServletContext.class }, (p, m, a) -> null);
		ServletConfig cfg = (ServletConfig) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { ServletConfig.class }, (p, m, a) -> "getServletContext".equals(m.getName()) ? app : null);
		new SetContextServlet().init(cfg);
		Context ctx = Context.getInitCtx();
		assertTrue(ctx instanceof DesignerConfigContext);
		assertEquals("mis2", ctx.getDefDataSourceName());
		// Opening a real connection checks that the factory works; try-with-resources closes it.
		try (Connection con = ctx.getConnectionFactory("mis2").getConnection()) {
			assertFalse(con.isClosed());
		}
		// The same data source name must also be registered with the DM engine's Env.
		assertNotNull(Env.getDBSessionFactory("mis2"));
	}
}
