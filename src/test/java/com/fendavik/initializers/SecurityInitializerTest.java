/*
 * Runs SecurityInitializer against a proxy ServletContext whose getInitParameter returns the given
 * licence path. It then checks that AuthorizationUtils.shake and check answer 0, first with no
 * licence file and then with a 256-byte file that is not a signed licence.
 */
package com.fendavik.initializers;

import static org.junit.Assert.assertEquals;

import com.ixrotor.utils.AuthorizationUtils;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import javax.servlet.ServletContext;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Without a licence that passes the engine's verification the designer's authorization checks
 * refuse: no licence file set, or a file that is not a signed licence.
 */
public class SecurityInitializerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void checksRefuseWithoutAVerifiedLicence() throws Exception {
		// Only init runs here, with no path.
		new SecurityInitializer().init(context(null));
		assertEquals(0, AuthorizationUtils.shake(12345));
		assertEquals(0, AuthorizationUtils.check(12345, (byte) 0));

		File forged = tmp.newFile("report.lic");
		// The file has the right name but is not a signed licence.
		Files.write(forged.toPath(), new byte[256]);
		SecurityInitializer security = new SecurityInitializer();
		security.init(context(forged.getPath()));
		// This time execute runs after init, so the file is actually read and refused.
		security.execute();
		assertEquals(0, AuthorizationUtils.shake(12345));
		assertEquals(0, AuthorizationUtils.check(12345, (byte) 0));
	}

	private static ServletContext context(String licenseFile) {
		// Every init parameter name yields the licence path, and every other method returns null.
		return (ServletContext) Proxy.newProxyInstance(SecurityInitializerTest.class.getClassLoader(),
				new Class[] { ServletContext.class },
				(p, m, a) -> "getInitParameter".equals(m.getName()) ? licenseFile : null);
	}
}
