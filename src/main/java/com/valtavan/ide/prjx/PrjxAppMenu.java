/*
 * Base for the project IDE's menu bars. It builds menu items whose text comes from the common or
 * project resource bundle under "menu."+id, registers each item under its command number, and
 * routes every click to GMPrjx.executeCmd. Items created through newItem are kept in the inherited
 * menuItems map, which cloneMenuItem reads, so an item must be built before it can be copied into
 * a popup. The recent-file, recent-project and data-source submenus are filled each time they are
 * opened rather than when they are built. openRecent maps a recent entry's kind to the code that
 * opens it.
 */
package com.valtavan.ide.prjx;

import com.valtavan.common.MessageManager;
import com.valtavan.ide.common.AppFrame;
import com.valtavan.ide.common.AppMenu;
import com.valtavan.ide.common.DataSource;
import com.valtavan.ide.common.DelayConnectThread;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.ProjectConfig;
import com.valtavan.ide.common.resources.IdeCommonMessage;
import com.valtavan.ide.prjx.resources.IdePrjxMessage;

import java.awt.Event;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * 工程IDE各菜单的基类：公共菜单项(文件、窗口、帮助)和工程级菜单项(工程、环境)，
 * 菜单项的名字是命令号，选中时交给GMPrjx.executeCmd执行
 */
public abstract class PrjxAppMenu extends AppMenu {
	private static final long serialVersionUID = 1L;

	/** 最近打开的工程在配置文件中的位置 */
	private static final String RECENT_PROJECT = "PROJECT";

	static {
		// The variable view needs the global-variable edition flag, the space items the space one.
		bindPrivilege(GCPrjx.iVAR_VISIBLE, ProjectConfig.POS_G_VAR);
		bindPrivilege(GCPrjx.iSPACE_VISIBLE, ProjectConfig.POS_DSM);
		bindPrivilege(GCPrjx.iSPACE_LOCAL, ProjectConfig.POS_DSM);
		bindPrivilege(GCPrjx.iSPACE_CLOSE, ProjectConfig.POS_DSM);
		bindPrivilege(GCPrjx.iSPACE_PARAM, ProjectConfig.POS_DSM);
		bindPrivilege(GCPrjx.iSPACE_EDITOR, ProjectConfig.POS_DSM);
	}

	/**
	 * The command number is parsed from the clicked item's name. Anything thrown, including a name
	 * that is not a short number, is shown to the user rather than escaping the event handler.
	 */
	private ActionListener commandListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			try {
				GMPrjx.executeCmd(Short.parseShort(((JMenuItem) e.getSource()).getName()));
			} catch (Throwable x) {
				GM.showException(x);
			}
		}
	};

	/**
	 * 建好菜单后一开始禁用的菜单项
	 */
	public abstract short[] getMenuItems();

	/**
	 * 公共菜单项，文字取自IDE公用资源的"menu."+menuId
	 */
	public JMenuItem newCommonMenuItem(short cmdId, String menuId, char mne, int mask, boolean hasIcon) {
		return newItem(cmdId, menuId, mne, mask, hasIcon, IdeCommonMessage.get());
	}

	public JMenuItem newCommonMenuItem(short cmdId, String menuId, char mne, int mask) {
		return newCommonMenuItem(cmdId, menuId, mne, mask, false);
	}

	/**
	 * 工程级菜单项，文字取自工程IDE资源的"menu."+menuId
	 */
	public JMenuItem newPrjxMenuItem(short cmdId, String menuId, char mne, int mask, boolean hasIcon) {
		return newItem(cmdId, menuId, mne, mask, hasIcon, IdePrjxMessage.get());
	}

	public JMenuItem newPrjxMenuItem(short cmdId, String menuId, char mne, int mask) {
		return newPrjxMenuItem(cmdId, menuId, mne, mask, false);
	}

	private JMenuItem newItem(short cmdId, String menuId, char mne, int mask, boolean hasIcon,
			MessageManager mm) {
		// Registering the item under its command number lets cloneMenuItem find it later, and the
		// shared listener is what makes a click run the command.
		JMenuItem item = GM.getMenuItem(cmdId, menuId, mne, mask, hasIcon, mm.getMessage("menu." + menuId));
		item.addActionListener(commandListener);
		menuItems.put(new Short(cmdId), item);
		return item;
	}

	public JMenu getCommonMenuItem(String menuId, char mne, boolean isMain) {
		return GM.getMenuItem(IdeCommonMessage.get().getMessage("menu." + menuId), mne, isMain);
	}

	public JMenu getPrjxMenuItem(String menuId, char mne, boolean isMain) {
		return GM.getMenuItem(IdePrjxMessage.get().getMessage("menu." + menuId), mne, isMain);
	}

	/**
	 * 已登记菜单项的副本，用于弹出菜单：文字、图标、状态相同，执行同一命令
	 */
	public JMenuItem cloneMenuItem(short cmdId) {
		// cmdId must already have been registered by newItem, because the lookup result is used
		// without a check. Enabled and visible are copied once, so a later change to the menu item
		// does not reach a popup built earlier.
		JMenuItem src = (JMenuItem) menuItems.get(new Short(cmdId));
		JMenuItem item = new JMenuItem(src.getText(), src.getIcon());
		item.setName(src.getName());
		item.setEnabled(src.isEnabled());
		item.setVisible(src.isVisible());
		// The copy keeps the source's name, so the shared listener parses the same command number
		// from it.
		item.addActionListener(commandListener);
		return item;
	}

	/**
	 * 工程菜单：新建、打开、关闭工程，工程的参数和常量，最近打开的工程
	 */
	public JMenu getPrjxMenu() {
		JMenu menu = getPrjxMenuItem(GCPrjx.PROJECT, 'P', true);
		menu.add(newPrjxMenuItem(GCPrjx.iPROJECT_NEW, GCPrjx.PROJECT_NEW, 'N', Event.META_MASK));
		menu.add(newPrjxMenuItem(GCPrjx.iPROJECT_OPEN, GCPrjx.PROJECT_OPEN, 'O', Event.META_MASK));
		menu.add(newPrjxMenuItem(GCPrjx.iPROJECT_CLOSE, GCPrjx.PROJECT_CLOSE, 'C', Event.META_MASK));
		menu.addSeparator();
		menu.add(newPrjxMenuItem(GCPrjx.iPROJECT_PARAM, GCPrjx.PROJECT_PARAM, 'P', Event.META_MASK));
		menu.add(newPrjxMenuItem(GCPrjx.iPROJECT_CONST, GCPrjx.PROJECT_CONST, 'T', Event.META_MASK));
		menu.addSeparator();
		// The recent-project submenu is filled only when it is opened, from the entries stored
		// under RECENT_PROJECT.
		menu.add(newRecentMenu(getPrjxMenuItem(GCPrjx.RECENT_PROJECTS, 'R', false), RECENT_PROJECT));
		return menu;
	}

	/**
	 * 最近打开的文件
	 */
	public JMenu getRecentFile() {
		return newRecentMenu(getCommonMenuItem("file.recentfile", 'F', false), RECENT_FILE);
	}

	/**
	 * 连接数据源：列出数据源，选中未连接的就在后台连接
	 */
	public JMenu getRecentConn() {
		final JMenu menu = getCommonMenuItem("file.recentconn", 'J', false);
		menu.addMenuListener(new MenuListener() {
			public void menuSelected(MenuEvent e) {
				// The list is rebuilt on every opening so it follows the current data sources and
				// their open state. With no data source model the submenu stays empty.
				menu.removeAll();
				if (GV.dsModel == null) return;
				for (int i = 0; i < GV.dsModel.size(); i++) {
					final DataSource ds = (DataSource) GV.dsModel.getElementAt(i);
					JMenuItem item = new JMenuItem(ds.getName());
					// Only closed data sources can be picked. Each click starts a new
					// DelayConnectThread, so the menu does not wait for the connection.
					item.setEnabled(ds.isClosed());
					item.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							new DelayConnectThread(ds).start();
						}
					});
					menu.add(item);
				}
			}

			public void menuDeselected(MenuEvent e) {
			}

			public void menuCanceled(MenuEvent e) {
			}
		});
		return menu;
	}

	private JMenu newRecentMenu(final JMenu menu, final String kind) {
		menu.addMenuListener(new MenuListener() {
			public void menuSelected(MenuEvent e) {
				// Refilling on each opening shows entries added since the menu was built, and the
				// submenu is re-enabled every time.
				fillRecent(menu, kind);
				menu.setEnabled(true);
			}

			public void menuDeselected(MenuEvent e) {
			}

			public void menuCanceled(MenuEvent e) {
			}
		});
		return menu;
	}

	/**
	 * 工程加入最近打开的列表
	 */
	public void refreshRecentProject(String fileName) {
		// Projects are stored under the same kind that getPrjxMenu's submenu reads and openRecent
		// dispatches on.
		addRecent(RECENT_PROJECT, fileName);
	}

	/**
	 * 文件和工程由全局页签打开，语义空间由主窗口打开
	 */
	protected void openRecent(String kind, String fileName) {
		// Any kind other than file or project falls through to the base class.
		if (RECENT_FILE.equals(kind)) GVPrjx.tabGlobal.open(fileName);
		else if (RECENT_PROJECT.equals(kind)) GVPrjx.tabGlobal.openProject(fileName);
		else super.openRecent(kind, fileName);
	}

	/**
	 * 窗口菜单：排列内部窗口，后面列出打开的内部窗口
	 */
	public JMenu getWindowMenu() {
		JMenu menu = getCommonMenuItem("window", 'W', true);
		menu.add(newCommonMenuItem(AppFrame.CMD_CASCADE, "window.cascade", 'C', Event.META_MASK));
		menu.add(newCommonMenuItem(AppFrame.CMD_TILE_HORIZONTAL, "window.tilehorizontal", 'H', Event.META_MASK));
		menu.add(newCommonMenuItem(AppFrame.CMD_TILE_VERTICAL, "window.tilevertical", 'V', Event.META_MASK));
		menu.add(newCommonMenuItem(AppFrame.CMD_ARRANGE_ICONS, "window.arrangeicons", 'I', Event.META_MASK));
		return menu;
	}

	/**
	 * 帮助菜单：关于、内存
	 */
	public JMenu getHelpMenu() {
		JMenu menu = getCommonMenuItem("help", 'H', true);
		menu.add(newCommonMenuItem((short) 305, "help.about", 'A', Event.META_MASK));
		menu.add(newCommonMenuItem((short) 310, "help.memory", 'M', Event.META_MASK));
		return menu;
	}

	/**
	 * 语义空间的菜单项：有打开的空间时才能切换空间页，选中了空间时才能关闭和设参数
	 */
	public void refreshSpaceMenu(boolean hasSpace, boolean spaceSelected) {
		// Switching to the space view needs only an open space, while close and parameters need a
		// selected one.
		setMenuEnabled(GCPrjx.iSPACE_VISIBLE, hasSpace);
		setMenuEnabled(GCPrjx.iSPACE_CLOSE, spaceSelected);
		setMenuEnabled(GCPrjx.iSPACE_PARAM, spaceSelected);
	}
}
