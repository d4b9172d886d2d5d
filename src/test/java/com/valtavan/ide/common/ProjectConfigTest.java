/*
 * Two tests of the global ProjectConfig state. The first points filePath at a temporary properties
 * file, loads it and checks which privilege flags end up set, restoring the path and clearing the
 * flags in finally. The second saves servlet settings into the configuration file and reads them
 * back with a new EditServletConfig.
 */
package com.valtavan.ide.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The edition flags come from a -config file, and the servlet settings round trip through the
 * IDE configuration file.
 */
public class ProjectConfigTest {
	@Test
	public void configFileSetsOnlyTheFlagsItSwitchesOn() throws Exception {
		File f = File.createTempFile("edition", ".properties");
		FileWriter w = new FileWriter(f);
		// gex and dsm are 1, dwx is 0 and localVar is yes; only the two set to 1 become flags, and
		// dfx, which is absent, stays off.
		w.write("productTitle=Trial\ngex=1\ndwx=0\ndsm=1\nlocalVar=yes\n");
		w.close();
		String old = ProjectConfig.filePath;
		ProjectConfig.filePath = f.getPath();
		// Clearing privilege first means every flag seen afterwards comes from this file.
		ProjectConfig.privilege = 0;
		try {
			assertTrue(ProjectConfig.getConfig().loadConfig());
			assertEquals("Trial", ProjectConfig.productName);
			assertTrue(ProjectConfig.hasPrivilege(ProjectConfig.POS_GEX));
			assertTrue(ProjectConfig.hasPrivilege(ProjectConfig.POS_DSM));
			assertFalse(ProjectConfig.hasPrivilege(ProjectConfig.POS_DWX));
			assertFalse(ProjectConfig.hasPrivilege(ProjectConfig.POS_DFX));
			assertFalse(ProjectConfig.hasPrivilege(ProjectConfig.POS_L_VAR));
		} finally {
			ProjectConfig.filePath = old;
			ProjectConfig.privilege = 0;
		}
	}

	@Test
	public void servletSettingsSurviveReload() throws Exception {
		GV.installDirectory = Files.createTempDirectory("ide").toFile().getPath();
		ConfigFile.setFileName(GM.getAbsolutePath(ConfigFile.USER_FILE));
		EditServletConfig cfg = new EditServletConfig();
		String[] names = {"report", "export"};
		// Servlet i gets i+1 args, each with an action equal to its index: report gets A1, and
		// export gets A1 and A2.
		for (int i = 0; i < names.length; i++) {
			EditServletConfig.Servlet s = cfg.newServlet();
			s.name = names[i];
			for (int k = 0; k <= i; k++) {
				EditServletConfig.Arg a = cfg.newArg();
				a.name = "A" + (k + 1);
				a.action = (byte) k;
				s.addArg(a);
			}
			cfg.addServlet(s);
		}
		assertTrue(cfg.save());

		ConfigFile.setFileName(GM.getAbsolutePath(ConfigFile.USER_FILE));
		EditServletConfig again = new EditServletConfig();
		assertEquals(2, again.listServlets().length);
		assertEquals("export", again.listServlets()[1].name);
		EditServletConfig.Arg[] args = again.listServletArgs("export");
		assertEquals(2, args.length);
		assertEquals("A2", args[1].name);
		// A2 was given action 1, so the assertion expects ACTION_REPORT to be 1.
		assertEquals(EditServletConfig.ACTION_REPORT, args[1].action);
		// Each servlet is stored in its own numbered element under PATH, in the order it was
		// added.
		assertArrayEquals(new String[] {"Servlet1", "Servlet2"},
				ConfigFile.getConfigFile().xmlFile().listElement(EditServletConfig.PATH).toStringArray());
	}
}
