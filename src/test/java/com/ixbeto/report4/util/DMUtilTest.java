/*
 * Registers an H2 data source through DMUtil with an encrypted password. It then opens a session
 * from Env under the same name and checks that the session holds an open connection named after
 * it.
 */
package com.ixbeto.report4.util;

import static org.junit.Assert.*;

import com.ixbeto.base4.util.PwdUtils;
import com.valtavan.common.DBSession;
import com.valtavan.dm.Env;

import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.Test;

public class DMUtilTest {
	/** 报表数据源登记到Env后，引擎用解密的口令连上数据库 */
	@Test
	public void registeredSourceConnectsWithDecryptedPassword() throws Exception {
		String url = "jdbc:h2:mem:p9dm;DB_CLOSE_DELAY=-1";
		// The first connection creates the in-memory database with this user and password, and
		// DB_CLOSE_DELAY=-1 keeps it alive after the close.
		DriverManager.getConnection(url, "sa", "pw9").close();
		DMUtil.setDataSource("p9dm", 0, null, null, false, false, "org.h2.Driver", url, "sa",
				PwdUtils.encrypt("pw9"), false, false, null, false);
		DBSession s = Env.getDBSessionFactory("p9dm").getSession();
		try {
			assertFalse(((Connection) s.getSession()).isClosed());
			assertEquals("p9dm", s.getInfo().getName());
		} finally {
			// Closing in finally releases the session even when an assertion fails.
			s.close();
		}
	}
}
