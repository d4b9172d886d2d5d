/*
 * Tests the menu logic through a small subclass that supplies the window menu. The first test
 * writes the recent-space list to the configuration file, reloads it and checks its order and
 * length. The second test adds and removes sheets in the window menu, then toggles an item's
 * visibility through the global privilege flags, restoring them in finally.
 */
package com.valtavan.ide.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.Test;

/**
 * The shared menu logic: recent spaces kept in the configuration file, the window menu's list of
 * open sheets, and items shown by edition flag.
 */
public class AppMenuTest {
	private static class Menu extends AppMenu {
		private static final long serialVersionUID = 1L;

		/**
		 * The window menu starts with a single Cascade item, the fixed part the sheet items are
		 * added after.
		 */
		Menu() {
			tmpLiveMenu = new JMenu("Window");
			tmpLiveMenu.add(new JMenuItem("Cascade"));
		}
	}

	@Test
	public void recentSpacesMoveToFrontAndSurviveReload() throws Exception {
		GV.installDirectory = Files.createTempDirectory("ide").toFile().getPath();
		String file = GM.getAbsolutePath(ConfigFile.USER_FILE);
		ConfigFile.setFileName(file);
		Menu menu = new Menu();
		// The ten spaces s1 to s10 are added, then s5 again, which moves it to the front.
		for (int i = 1; i <= 10; i++) menu.refreshRecentSpace("s" + i + ".dsm");
		menu.refreshRecentSpace("s5.dsm");
		ConfigFile.getConfigFile().save();

		ConfigFile.setFileName(file);
		JMenu recent = new Menu().getRecentSpaces();
		// Trace: before trimming the order is s5, s10, s9, s8, s7, s6, s4, s3, s2, s1, and eight
		// are kept, so the last is s3.
		assertEquals(8, recent.getItemCount());
		assertEquals("s5.dsm", recent.getItem(0).getText());
		assertEquals("s10.dsm", recent.getItem(1).getText());
		assertEquals("s3.dsm", recent.getItem(7).getText());
	}

	@Test
	public void windowMenuListsOpenSheetsAndItemsFollowEditionFlags() {
		Menu menu = new Menu();
		menu.addLiveMenu("a.gex");
		menu.addLiveMenu("b.dwx");
		// Adding a.gex again adds no item, so the count stays at two sheets.
		menu.addLiveMenu("a.gex");
		// Cascade, separator, then one item per sheet; the last one added is the current one.
		assertEquals(4, menu.tmpLiveMenu.getMenuComponentCount());
		assertTrue(((JCheckBoxMenuItem) menu.tmpLiveMenu.getItem(2)).isSelected());
		assertFalse(((JCheckBoxMenuItem) menu.tmpLiveMenu.getItem(3)).isSelected());
		menu.removeLiveMenu("a.gex");
		menu.removeLiveMenu("b.dwx");
		// With no sheets left, the separator goes too and only Cascade remains.
		assertEquals(1, menu.tmpLiveMenu.getMenuComponentCount());

		JMenuItem spaces = new JMenuItem("Spaces");
		AppMenu.menuItems.put(new Short((short) 9901), spaces);
		AppMenu.bindPrivilege((short) 9901, ProjectConfig.POS_DSM);
		int old = ProjectConfig.privilege;
		try {
			ProjectConfig.privilege = 0;
			menu.resetPrivilegeMenu();
			assertFalse(spaces.isVisible());
			ProjectConfig.setPrivilege(ProjectConfig.POS_DSM);
			menu.resetPrivilegeMenu();
			assertTrue(spaces.isVisible());
		} finally {
			ProjectConfig.privilege = old;
			AppMenu.menuItems.remove(new Short((short) 9901));
		}
	}
}
