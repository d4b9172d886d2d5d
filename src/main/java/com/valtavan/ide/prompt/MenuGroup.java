/*
 * Builds the group-analysis menu bar from command numbers and sends every item through one shared
 * listener to GMPMT.executeCmd. Each item is made by item(), which attaches that listener and
 * records the item in the items map under its number. The enable methods look items up in that
 * map, so they work only for numbers passed to item() in the constructor. PROMPT calls
 * setSheetEnabled as sheets open and close, and SheetGroup calls setSelectionEnabled when the grid
 * selection changes.
 */
package com.valtavan.ide.prompt;

import com.valtavan.ide.common.AppFrame;
import com.valtavan.ide.common.AppMenu;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.resources.IdeCommonMessage;

import java.awt.Event;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * 分组分析的菜单：文件、分组、工具、窗口和帮助。菜单项的名字是命令号，
 * 选中时交给GMPMT.executeCmd执行，分组页的命令再由它转给活动的分组页
 */
public class MenuGroup extends AppMenu {
	private static final long serialVersionUID = 1L;

	/** 分组页执行的命令 */
	public static final short iSAVE = 16010;
	public static final short iSAVEAS = 16012;
	public static final short iGROUP_DEFINE = 16020;
	public static final short iFILTER = 16022;
	public static final short iSORT = 16024;
	public static final short iFORMAT = 16026;
	public static final short iREFRESH = 16028;
	public static final short iPRINT = 16030;

	/** 没有分组页时不能用的菜单项 */
	static final short[] SHEET_MENUS = {30, 35, iSAVE, iSAVEAS, iGROUP_DEFINE, iFILTER, iSORT,
			iFORMAT, iREFRESH, iPRINT};

	/** 命令号(Short) -> 菜单项 */
	private HashMap items = new HashMap();

	/**
	 * Stores the source in GVPMT.cmdSender before running, so the executed command can read which
	 * control fired it. The item's name must parse as a short. Any failure, a bad name included,
	 * is shown in a dialog rather than thrown into the event thread.
	 */
	private ActionListener commandListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			try {
				GVPMT.cmdSender = e.getSource();
				GMPMT.executeCmd(Short.parseShort(((JMenuItem) e.getSource()).getName()));
			} catch (Throwable x) {
				GM.showException(x);
			}
		}
	};

	public MenuGroup() {
		JMenu file = common("file", 'F');
		file.add(item((short) 16002, "打开源数据...", 'D', Event.CTRL_MASK));
		file.add(item((short) 10, "打开分组文件...", 'O', Event.CTRL_MASK));
		file.add(item(iSAVE, "保存", 'S', Event.CTRL_MASK));
		file.add(item(iSAVEAS, "另存为...", 'A', Event.META_MASK));
		file.add(item((short) 30, "关闭", 'C', Event.META_MASK));
		file.add(item((short) 35, "全部关闭", 'L', Event.META_MASK));
		file.add(item(iPRINT, "打印...", 'P', Event.CTRL_MASK));
		file.addSeparator();
		file.add(item((short) 105, "数据源...", 'R', Event.META_MASK));
		file.addSeparator();
		file.add(item((short) 50, text("menu.file.quit"), 'X', Event.META_MASK));
		add(file);

		JMenu group = GM.getMenuItem("分组", 'G', true);
		group.add(item(iGROUP_DEFINE, "分组定义...", 'G', Event.CTRL_MASK));
		group.add(item(iFILTER, "过滤...", 'F', Event.META_MASK));
		group.add(item(iSORT, "按当前列排序", 'T', Event.META_MASK));
		group.add(item(iFORMAT, "显示格式...", 'M', Event.META_MASK));
		group.addSeparator();
		group.add(item(iREFRESH, "刷新", 'R', Event.META_MASK));
		add(group);

		JMenu tool = GM.getMenuItem("工具", 'T', true);
		tool.add(item((short) 15511, "刷新空间", 'R', Event.META_MASK));
		tool.add(item((short) 15509, "关闭空间", 'C', Event.META_MASK));
		tool.add(item((short) 15513, "空间管理器", 'M', Event.META_MASK));
		tool.addSeparator();
		tool.add(item((short) 110, text("menu.configure.options"), 'O', Event.META_MASK));
		tool.add(item((short) 115, text("menu.configure.console"), 'S', Event.META_MASK));
		add(tool);

		// The window menu is kept in the inherited tmpLiveMenu field instead of a local like the
		// other menus.
		tmpLiveMenu = common("window", 'W');
		tmpLiveMenu.add(item(AppFrame.CMD_CASCADE, text("menu.window.cascade"), 'C', Event.META_MASK));
		tmpLiveMenu.add(item(AppFrame.CMD_TILE_HORIZONTAL, text("menu.window.tilehorizontal"), 'H', Event.META_MASK));
		tmpLiveMenu.add(item(AppFrame.CMD_TILE_VERTICAL, text("menu.window.tilevertical"), 'V', Event.META_MASK));
		tmpLiveMenu.add(item(AppFrame.CMD_ARRANGE_ICONS, text("menu.window.arrangeicons"), 'I', Event.META_MASK));
		add(tmpLiveMenu);

		JMenu help = common("help", 'H');
		help.add(item((short) 305, text("menu.help.about"), 'A', Event.META_MASK));
		help.add(item((short) 310, text("menu.help.memory"), 'M', Event.META_MASK));
		add(help);
	}

	private static String text(String key) {
		return IdeCommonMessage.get().getMessage(key);
	}

	private JMenu common(String menuId, char mne) {
		return GM.getMenuItem(text("menu." + menuId), mne, true);
	}

	/**
	 * Every menu item is built here, which makes it reachable both from the shared listener and
	 * from the two enable methods.
	 */
	private JMenuItem item(short cmdId, String text, char mne, int mask) {
		JMenuItem item = GM.getMenuItem(cmdId, "group.blank", mne, mask, false, text);
		item.addActionListener(commandListener);
		items.put(new Short(cmdId), item);
		return item;
	}

	/**
	 * 有无选中的格时启用或禁用排序和显示格式
	 */
	void setSelectionEnabled(boolean enabled) {
		((JMenuItem) items.get(new Short(iSORT))).setEnabled(enabled);
		((JMenuItem) items.get(new Short(iFORMAT))).setEnabled(enabled);
	}

	/**
	 * 有无分组页时启用或禁用分组页的菜单项。菜单项记在本菜单中，
	 * 不登记到共用的AppMenu.menuItems，以免替换同时打开的工程IDE中同号的菜单项
	 */
	void setSheetEnabled(boolean enabled) {
		for (int i = 0; i < SHEET_MENUS.length; i++) {
			((JMenuItem) items.get(new Short(SHEET_MENUS[i]))).setEnabled(enabled);
		}
	}
}
