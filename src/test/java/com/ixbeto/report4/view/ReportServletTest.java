/*
 * Tests that ReportServlet.init reads reportConfig.xml through the servlet context and applies it
 * to static Context settings: the report main directory, the application that a new Context
 * returns, and the custom functions that report expressions can call. ServletConfig and
 * ServletContext are dynamic proxies that answer only the calls the servlet needs, and every other
 * call returns null. init changes static state, so restore puts back the main directory captured
 * when the test object was built and clears the initial context after each test.
 */
package com.ixbeto.report4.view;

import static org.junit.Assert.*;

import com.ixbeto.report4.model.expression.Expression;
import com.ixbeto.report4.usermodel.Context;
import com.ixrotor.common.util.Base64Util;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import org.junit.After;
import org.junit.Test;

public class ReportServletTest {
	/**
	 * Captured before any init runs, so restore can put back the value that was there before the
	 * test.
	 */
	private final String home = Context.getMainDir();

	@After
	public void restore() {
		Context.setMainDir(home);
		// Clearing the initial context keeps a context set during one test from reaching the next.
		Context.setInitCtx(null);
	}

	/** 启动时按reportConfig.xml设报表主目录，新建的计算环境能取到所在应用 */
	@Test
	public void initReadsReportFileHome() throws Exception {
		final String xml = "<reportConfig><config><name>reportFileHome</name><value>/raq</value></config></reportConfig>";
		// Any resource path gets the same inline XML, so the servlet sees reportFileHome as /raq
		// whatever file name it asks for.
		final ServletContext app = (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { ServletContext.class }, (p, m, a) -> "getResourceAsStream".equals(m.getName())
						? new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)) : null);
		ServletConfig cfg = (ServletConfig) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { ServletConfig.class }, (p, m, a) -> "getServletContext".equals(m.getName()) ? app : null);
		new ReportServlet().init(cfg);
		assertEquals("/raq", Context.getMainDir());
		assertSame(app, new Context().getApplication());
	}

	/** 按发布的reportConfig.xml登记自定义函数，报表表达式中按名字调用它们 */
	@Test
	public void shippedCustomFunctionsAreCalled() throws Exception {
		// Resource paths are resolved against src/main/webapp, so the shipped reportConfig.xml and
		// the functions it registers are used; this relies on the working directory being the
		// project root.
		final ServletContext app = (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { ServletContext.class }, (p, m, a) -> "getResourceAsStream".equals(m.getName())
						? Files.newInputStream(Paths.get("src/main/webapp" + a[0])) : null);
		ServletConfig cfg = (ServletConfig) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { ServletConfig.class }, (p, m, a) -> "getServletContext".equals(m.getName()) ? app : null);
		new ReportServlet().init(cfg);
		Context ctx = new Context();
		ctx.setParamValue("n", 2);
		// The macro holds Base64-encoded JSON, and conditionMacro is expected to return the value
		// stored under the key it is given.
		ctx.setMacroValue("conditionQuery", Base64Util.Base64Encode("{\"地区\":\"华北\"}"));
		assertEquals(Base64Util.Base64Encode("ab2"), new Expression(ctx, "base64(\"ab\", @n)").calculate(ctx, false));
		assertEquals("二", new Expression(ctx, "setDispValue(n, [1,2], [\"一\",\"二\"])").calculate(ctx, false));
		assertEquals("", new Expression(ctx, "setDispValue(n, [1,2], [\"一\"])").calculate(ctx, false)); // 2 has no display value
		// With only the value argument, setDispValue returns the parameter value itself, here 2.
		assertEquals(2, new Expression(ctx, "setDispValue(n)").calculate(ctx, false));
		assertEquals("华北", new Expression(ctx, "conditionMacro(\"地区\")").calculate(ctx, false));
	}
}
