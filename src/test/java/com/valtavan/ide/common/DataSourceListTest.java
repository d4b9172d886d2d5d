package com.valtavan.ide.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.valtavan.common.DBConfig;
import com.valtavan.common.DBSession;
import com.valtavan.dm.Env;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.sql.Connection;

import org.junit.Test;

/**
 * The data sources and the auto-connect name are kept in the configuration files and come back
 * on the next start, as PRJX and MSR load them.
 */
public class DataSourceListTest {
	@Test
	public void dataSourcesSurviveRestartAndConnect() throws Exception {
		GV.installDirectory = Files.createTempDirectory("ide").toFile().getPath();
		File sys = new File(GM.getAbsolutePath(ConfigFile.SYSTEM_FILE));
		sys.getParentFile().mkdirs();
		FileWriter w = new FileWriter(sys);
		w.write("<REPORT><DATASOURCES><DS1 name=\"shared\" url=\"jdbc:h2:mem:shared\"/></DATASOURCES></REPORT>");
		w.close();
		String userFile = GM.getAbsolutePath(ConfigFile.USER_FILE);
		ConfigFile.setFileName(userFile);

		DataSourceListModel model = new DataSourceListModel();
		assertTrue(model.getDataSource("shared").isSystem());
		DBConfig c = new DBConfig();
		c.setName("demo");
		c.setDriver("org.h2.Driver");
		c.setUrl("jdbc:h2:mem:ideDataSources");
		c.setUser("sa");
		c.setUseSchema(true);
		model.addElement(new DataSource(c));
		GV.autoConnectDSName = "demo";
		ConfigFile cf = ConfigFile.getConfigFile();
		cf.storeDataSources(model);
		cf.save();

		GV.autoConnectDSName = null;
		ConfigFile.setFileName(userFile);
		ConfigFile.getConfigFile().loadUserInfo();
		assertEquals("demo", GV.autoConnectDSName);
		GV.dsModel = new DataSourceListModel();
		assertEquals("[shared, demo]", GV.dsModel.listNames().toString());
		DataSource ds = GV.dsModel.getDataSource(GV.autoConnectDSName);
		DBConfig back = (DBConfig) ds.getDBInfo();
		assertEquals("jdbc:h2:mem:ideDataSources", back.getUrl());
		assertTrue(back.isUseSchema());
		assertFalse(ds.isSystem());

		// Connecting makes the source the active one; closing it leaves none active.
		assertTrue(ds.isClosed());
		DBSession sess = ds.getDBSession();
		assertFalse(((Connection) sess.getSession()).isClosed());
		assertSame(ds, GV.dsActive);
		// The SQL dialogs list the active source's tables by schema.
		((Connection) sess.getSession()).createStatement().execute("create table ORDERS(ID int)");
		assertEquals("[PUBLIC.ORDERS]", GM.listSchemaTables("PUBLIC", true).toString());
		assertEquals("[ORDERS]", GM.listTableNames(ds, false, GM.getRealSchema(" PUBLIC "), true).toString());
		ds.close();
		assertTrue(ds.isClosed());
		assertNull(GV.dsActive);

		// The engine finds the IDE's data sources by name.
		GM.resetEnvDataSource(GV.dsModel);
		DBSession own = Env.getDBSessionFactory("demo").getSession();
		assertFalse(((Connection) own.getSession()).isClosed());
		own.close();
	}
}
