/*
 * Base menu bar for the IDE's programs, keeping menu items in a static map by command number so
 * any code can enable, disable or hide them by id. The window menu ends with one check item per
 * open internal frame, kept in liveItems and separated from the fixed items by a separator that is
 * added with the first such item and removed with the last. Clicking a window item looks up the
 * frame by its title through GV.appFrame. Recently opened files and semantic spaces are kept as up
 * to MAX_RECENT attributes in the user config file. fillRecent builds menu items from that list,
 * and clicking one opens the file through the main window.
 */
package com.valtavan.ide.common;

import com.valtavan.common.StringUtils;
import com.valtavan.ide.common.resources.IdeCommonMessage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * IDE各程序菜单的基类。各菜单项按命令号登记在menuItems中，由命令号启用、禁用；
 * 窗口菜单(tmpLiveMenu)的末尾列出打开的内部窗口；最近打开的文件、语义空间记在配置文件中。
 */
public abstract class AppMenu extends JMenuBar {
	private static final long serialVersionUID = 1L;

	/** 命令号(Short) -> 菜单项；同号的后登记者替换先登记者 */
	public static HashMap menuItems = new HashMap();

	/** 命令号(Short) -> 显示该菜单项所需的版本权限位置(Byte) */
	private static HashMap privileges = new HashMap();

	/** 最近打开的文件、语义空间在配置文件中的位置 */
	protected static final String RECENT_FILE = "FILE";
	protected static final String RECENT_SPACE = "SPACE";
	/** 最近列表的最大长度 */
	private static final int MAX_RECENT = 8;

	/** 窗口菜单，末尾列出打开的内部窗口，由子类建立 */
	protected JMenu tmpLiveMenu;

	private ArrayList liveItems = new ArrayList();
	private JMenu recentSpaces;

	/**
	 * 菜单项只有在版本有该权限时显示，见resetPrivilegeMenu
	 */
	protected static void bindPrivilege(short menuId, byte pos) {
		privileges.put(new Short(menuId), new Byte(pos));
	}

	public void setMenuEnabled(short menuId, boolean enabled) {
		JMenuItem item = (JMenuItem) menuItems.get(new Short(menuId));
		if (item != null) item.setEnabled(enabled);
	}

	public void setEnable(short[] menuIds, boolean enabled) {
		for (int i = 0; i < menuIds.length; i++) {
			setMenuEnabled(menuIds[i], enabled);
		}
	}

	/**
	 * 按版本权限重设登记过的菜单项是否显示
	 */
	public void resetPrivilegeMenu() {
		Iterator it = privileges.keySet().iterator();
		while (it.hasNext()) {
			Object id = it.next();
			JMenuItem item = (JMenuItem) menuItems.get(id);
			// An id bound to a privilege but with no registered item is skipped.
			if (item != null) item.setVisible(ProjectConfig.hasPrivilege(((Byte) privileges.get(id)).byteValue()));
		}
	}

	/**
	 * 在窗口菜单中列出内部窗口并把它标为当前的
	 * @param title 内部窗口的标题
	 */
	public void addLiveMenu(String title) {
		if (tmpLiveMenu == null || title == null) return;
		JCheckBoxMenuItem found = null;
		// Every existing item is re-checked so only the one matching title stays selected.
		for (int i = 0; i < liveItems.size(); i++) {
			JCheckBoxMenuItem item = (JCheckBoxMenuItem) liveItems.get(i);
			boolean same = title.equals(item.getText());
			item.setSelected(same);
			if (same) found = item;
		}
		if (found != null) return;
		// The separator goes in only before the first window item, and only when the menu already
		// has fixed items above it.
		if (liveItems.isEmpty() && tmpLiveMenu.getItemCount() > 0) tmpLiveMenu.addSeparator();
		final JCheckBoxMenuItem item = new JCheckBoxMenuItem(title, true);
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				AppFrame frame = GV.appFrame;
				// The frame is looked up by the item's text at click time, so it is found as long
				// as its title still matches the item.
				if (frame != null) frame.showSheet(frame.getSheet(item.getText()));
			}
		});
		liveItems.add(item);
		tmpLiveMenu.add(item);
	}

	public void removeLiveMenu(String title) {
		for (int i = 0; i < liveItems.size(); i++) {
			JCheckBoxMenuItem item = (JCheckBoxMenuItem) liveItems.get(i);
			// Only the first item with this title is removed.
			if (item.getText().equals(title)) {
				tmpLiveMenu.remove(item);
				liveItems.remove(i);
				break;
			}
		}
		// Once the last window item is gone, the separator added for them is dropped too.
		if (liveItems.isEmpty()) removeTrailingSeparator();
	}

	/**
	 * 按主窗口中现有的内部窗口重新列出，活动的标为当前
	 */
	public void resetLiveMenu() {
		if (tmpLiveMenu == null) return;
		for (int i = 0; i < liveItems.size(); i++) {
			tmpLiveMenu.remove((JMenuItem) liveItems.get(i));
		}
		liveItems.clear();
		removeTrailingSeparator();
		AppFrame frame = GV.appFrame;
		if (frame == null || frame.desk == null) return;
		JInternalFrame[] frames = frame.desk.getAllFrames();
		// Frames with equal titles end up as a single item, because addLiveMenu reuses an item
		// whose text already matches.
		for (int i = frames.length - 1; i >= 0; i--) {
			addLiveMenu(frames[i].getTitle());
		}
		JInternalFrame active = frame.getActiveSheet();
		// Adding the active frame last leaves it as the only checked item.
		if (active != null) addLiveMenu(active.getTitle());
	}

	private void removeTrailingSeparator() {
		int n = tmpLiveMenu.getMenuComponentCount();
		if (n > 0 && tmpLiveMenu.getMenuComponent(n - 1) instanceof javax.swing.JSeparator) {
			tmpLiveMenu.remove(n - 1);
		}
	}

	/**
	 * 最近打开的语义空间，选中时由主窗口打开
	 */
	public JMenu getRecentSpaces() {
		// The submenu is built once; refreshRecentSpace refills it only after this has been
		// called.
		if (recentSpaces == null) {
			recentSpaces = GM.getMenuItem(IdeCommonMessage.get().getMessage("menu.env.recentspace"), 'R', false);
			fillRecent(recentSpaces, RECENT_SPACE);
		}
		return recentSpaces;
	}

	/**
	 * 语义空间打开后调用，把它放到最近列表的最前面
	 */
	public void refreshRecentSpace(String fileName) {
		// The config is updated first so fillRecent reads the new order.
		addRecent(RECENT_SPACE, fileName);
		if (recentSpaces != null) fillRecent(recentSpaces, RECENT_SPACE);
	}

	/**
	 * 文件打开后调用，把它放到最近列表的最前面
	 */
	public void refreshRecentFile(String fileName) {
		addRecent(RECENT_FILE, fileName);
	}

	/**
	 * 选中最近打开的文件时调用
	 */
	protected void openRecent(String kind, String fileName) {
		AppFrame frame = GV.appFrame;
		if (frame == null) return;
		if (RECENT_SPACE.equals(kind)) frame.openSpace(fileName, false);
		else frame.openSheetFile(fileName);
	}

	/**
	 * 把最近列表填到菜单中，没有时菜单不可用
	 */
	protected void fillRecent(JMenu menu, final String kind) {
		menu.removeAll();
		Vector files = listRecent(kind);
		for (int i = 0; i < files.size(); i++) {
			final String name = (String) files.get(i);
			JMenuItem item = new JMenuItem(name);
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						// Exceptions from opening are shown to the user instead of reaching the
						// menu's event handling.
						openRecent(kind, name);
					} catch (Throwable x) {
						GM.showException(x);
					}
				}
			});
			menu.add(item);
		}
		menu.setEnabled(files.size() > 0);
	}

	/**
	 * 配置文件中记下的最近列表，最近的在前
	 */
	protected static Vector listRecent(String kind) {
		Vector v = new Vector();
		ConfigFile cf = ConfigFile.getConfigFile();
		// With no user config file the list is empty.
		if (cf == null) return v;
		for (int i = 1; i <= MAX_RECENT; i++) {
			// Slots f1 to f8 are read in order and blank slots are skipped, so later entries move
			// up.
			String s = cf.xmlFile().getAttribute(recentPath(kind) + i);
			if (StringUtils.isValidString(s)) v.add(s);
		}
		return v;
	}

	protected static void addRecent(String kind, String fileName) {
		ConfigFile cf = ConfigFile.getConfigFile();
		if (cf == null || !StringUtils.isValidString(fileName)) return;
		Vector v = listRecent(kind);
		// Removing the name first keeps it from appearing twice: with [a, b, c], opening b gives
		// [b, a, c].
		v.remove(fileName);
		v.add(0, fileName);
		for (int i = 1; i <= MAX_RECENT; i++) {
			// All eight slots are rewritten: slots past the list's end are set to null, and a
			// ninth entry that does not fit is dropped.
			cf.xmlFile().setAttribute(recentPath(kind) + i, i <= v.size() ? (String) v.get(i - 1) : null);
		}
	}

	private static String recentPath(String kind) {
		return ConfigFile.ROOT + "/RECENT/" + kind + "/f";
	}
}
