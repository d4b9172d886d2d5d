/*
 * Writes values into a configuration file in a temp install directory, saves it, and reloads it
 * through a new instance to see what survives. Calling setFileName before getConfigFile makes the
 * next getConfigFile load from that file. The second test sets a date format option and checks
 * that values are then shown in it.
 */
package com.valtavan.ide.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JPanel;

import com.valtavan.dm.Env;
import com.valtavan.util.Variant;

import org.junit.Test;

/**
 * The IDE configuration file keeps options and remembered sizes across a restart; the date format
 * of the options is the one values are shown in.
 */
public class ConfigFileTest {
	@Test
	public void optionsAndSizesSurviveReload() throws Exception {
		File home = Files.createTempDirectory("ide").toFile();
		GV.installDirectory = home.getPath();
		File path = new File(GM.getAbsolutePath(ConfigFile.USER_FILE));
		ConfigFile.setFileName(path.getPath());
		ConfigFile cf = ConfigFile.getConfigFile();
		cf.setConfigNode("OPTIONS");
		cf.setAttrValue("fileDirectory", "/data/sheets");
		cf.setAttrValue("iFontSize", new Short((short) 14));
		JPanel panel = new JPanel();
		panel.setSize(300, 200);
		// The 300 by 200 size goes into the same configuration, so the save below carries it.
		GM.setWindowDimension(panel);
		cf.save();
		assertTrue(path.isFile());

		ConfigFile.setFileName(path.getPath());
		ConfigFile again = ConfigFile.getConfigFile();
		assertNotSame(cf, again);
		assertEquals("/data/sheets", again.getAttrValue("fileDirectory"));
		// The Short value comes back as text.
		assertEquals("14", again.getAttrValue("iFontSize"));
		// An attribute that was never set reads as null.
		assertEquals(null, again.getAttrValue("bAutoOpen"));
		JPanel restored = new JPanel();
		GM.loadWindowSize(restored);
		assertEquals(new Dimension(300, 200), restored.getSize());
	}

	@Test
	public void dateFormatOfTheOptionsShowsDates() throws Throwable {
		File home = Files.createTempDirectory("ide").toFile();
		GV.installDirectory = home.getPath();
		ConfigFile.setFileName(new File(home, "userconfig.xml").getPath());
		ConfigFile cf = ConfigFile.getConfigFile();
		cf.setConfigNode("OPTIONS");
		cf.setAttrValue("sDateFormat", "yyyy/MM/dd");
		try {
			ConfigOptions.load((byte) 1);
			assertEquals("2020/01/02", Variant.toString(java.sql.Date.valueOf("2020-01-02")));
		} finally {
			// Resets the engine-wide date format so that later tests see yyyy-MM-dd again.
			Env.setDateFormat("yyyy-MM-dd");
		}
	}
}
