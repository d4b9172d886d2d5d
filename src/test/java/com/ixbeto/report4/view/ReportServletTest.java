package com.ixbeto.report4.view;

import static org.junit.Assert.*;

import com.ixbeto.report4.usermodel.Context;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import org.junit.After;
import org.junit.Test;

public class ReportServletTest {
	private final String home = Context.getMainDir();

	@After
	public void restore() {
		Context.setMainDir(home);
		Context.setInitCtx(null);
	}

	/** 启动时按reportConfig.xml设报表主目录，新建的计算环境能取到所在应用 */
	@Test
	public void initReadsReportFileHome() throws Exception {
		final String xml = "<reportConfig><config><name>reportFileHome</name><value>/raq</value></config></reportConfig>";
		final ServletContext app = (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { ServletContext.class }, (p, m, a) -> "getResourceAsStream".equals(m.getName())
						? new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)) : null);
		ServletConfig cfg = (ServletConfig) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { ServletConfig.class }, (p, m, a) -> "getServletContext".equals(m.getName()) ? app : null);
		new ReportServlet().init(cfg);
		assertEquals("/raq", Context.getMainDir());
		assertSame(app, new Context().getApplication());
	}
}
