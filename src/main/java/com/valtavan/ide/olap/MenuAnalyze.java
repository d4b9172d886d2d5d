/*
 * Builds the menu bar used when no analysis sheet is open, and, through the protected constructor,
 * the larger sheet variant. item creates every menu item: it records the item in items under its
 * command number and attaches the shared listener. On selection the listener stores the source in
 * GVOLAP.cmdSender and passes the item's name, parsed as a short, to GMOLAP.executeCmd. The window
 * menu is assigned to the inherited tmpLiveMenu field.
 */
package com.valtavan.ide.olap;

import com.valtavan.common.MessageManager;
import com.valtavan.ide.common.AppFrame;
import com.valtavan.ide.common.AppMenu;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.resources.IdeCommonMessage;
import com.valtavan.ide.olap.resources.IdeAnalyzeMessage;

import java.awt.Event;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * 多维分析IDE没有分析页时的菜单：文件、工具、环境、窗口和帮助。菜单项的名字是命令号，
 * 选中时交给GMOLAP.executeCmd执行，分析页的命令再由它转给活动的分析页(见MenuCube)
 */
public class MenuAnalyze extends AppMenu {
	private static final long serialVersionUID = 1L;

	/** 命令号(Short) -> 菜单项 */
	protected HashMap items = new HashMap();

	/**
	 * Shared by every item of this menu. The item name must parse as a short, or parseShort
	 * throws; that error, like any error from the command, is shown rather than propagated.
	 * cmdSender is set before the command runs.
	 */
	private ActionListener commandListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			try {
				GVOLAP.cmdSender = e.getSource();
				GMOLAP.executeCmd(Short.parseShort(((JMenuItem) e.getSource()).getName()));
			} catch (Throwable x) {
				GM.showException(x);
			}
		}
	};

	public MenuAnalyze() {
		// Plain variant: it has no sheet-only file items and no Analyze menu.
		this(false);
	}

	/**
	 * @param forSheet 是否为分析页的菜单：文件菜单中加保存、打印和导出，文件菜单后加分析菜单
	 */
	protected MenuAnalyze(boolean forSheet) {
		MessageManager am = IdeAnalyzeMessage.get();
		JMenu file = GM.getMenuItem(text("menu.file"), 'F', true);
		file.add(item(GCOLAP.iNEW_XAR, am.getMessage("menu.newxar"), 'N', Event.CTRL_MASK));
		// Bare numbers such as 10, 30, 35, 50, 105, 110, 115, 305 and 310 are passed as command
		// numbers, alongside the GCOLAP and MenuCube constants.
		file.add(item((short) 10, text("menu.file.open"), 'O', Event.CTRL_MASK));
		// Save, save as, close, close all, print and export are added only for a sheet.
		if (forSheet) {
			file.add(item(MenuCube.iSAVE, am.getMessage("menu.file.save"), 'S', Event.CTRL_MASK));
			file.add(item(MenuCube.iSAVEAS, am.getMessage("menu.file.saveas"), 'A', Event.META_MASK));
			file.add(item((short) 30, am.getMessage("menu.file.closesheet"), 'C', Event.META_MASK));
			file.add(item((short) 35, am.getMessage("menu.file.closeall"), 'L', Event.META_MASK));
			file.addSeparator();
			file.add(item(GCOLAP.iPRINT, am.getMessage("menu.file.print"), 'P', Event.CTRL_MASK));
			file.add(item(GCOLAP.iEXPORT_EXCEL, am.getMessage("menu.file.export.excel"), 'E', Event.META_MASK));
		}
		file.addSeparator();
		file.add(item((short) 105, am.getMessage("menu.env.datasource"), 'D', Event.META_MASK));
		file.addSeparator();
		file.add(item((short) 50, text("menu.file.quit"), 'X', Event.META_MASK));
		add(file);

		// The Analyze menu holds iZOOM and iEXPAND, so only the sheet variant registers the items
		// that MenuCube.setSelectionEnabled looks up.
		if (forSheet) {
			JMenu analyze = GM.getMenuItem(am.getMessage("menu.analyze"), 'A', true);
			analyze.add(item(GCOLAP.iANALYZE_MATRIX, am.getMessage("menu.edit.matrixdefine"), 'M', Event.META_MASK));
			analyze.add(item(MenuCube.iZOOM, am.getMessage("menu.edit.zoom"), 'Z', Event.META_MASK));
			analyze.add(item(MenuCube.iEXPAND, am.getMessage("menu.edit.expand"), 'E', Event.META_MASK));
			analyze.addSeparator();
			analyze.add(item(MenuCube.iRECALC, am.getMessage("menu.analyze.recalc"), 'R', Event.META_MASK));
			add(analyze);
		}

		JMenu tool = GM.getMenuItem(am.getMessage("menu.tool"), 'T', true);
		tool.add(item(GCOLAP.iMTX_FILTER, am.getMessage("menu.tool.mtxfilter"), 'F', Event.META_MASK));
		tool.add(item(GCOLAP.iMTX_EXTRACTOR, am.getMessage("menu.tool.mtxextractor"), 'E', Event.META_MASK));
		tool.addSeparator();
		tool.add(item((short) 110, text("menu.configure.options"), 'O', Event.META_MASK));
		tool.add(item((short) 115, text("menu.configure.console"), 'S', Event.META_MASK));
		add(tool);

		JMenu env = GM.getMenuItem(am.getMessage("menu.env"), 'E', true);
		env.add(item(GCOLAP.iLOAD_DEX, am.getMessage("menu.env.loaddex"), 'D', Event.META_MASK));
		env.add(item(GCOLAP.iVIEW_ENV, am.getMessage("menu.env.view"), 'V', Event.META_MASK));
		env.addSeparator();
		env.add(item(GCOLAP.iSPACE_LOCAL, am.getMessage("menu.space.local"), 'L', Event.META_MASK));
		env.add(getRecentSpaces());
		env.add(item(GCOLAP.iSPACE_EDITOR, am.getMessage("menu.space.editor"), 'M', Event.META_MASK));
		add(env);

		// OLAP calls addLiveMenu, removeLiveMenu and resetLiveMenu on the current menu bar as
		// sheets are activated, closed or the bar is swapped.
		tmpLiveMenu = GM.getMenuItem(text("menu.window"), 'W', true);
		tmpLiveMenu.add(item(AppFrame.CMD_CASCADE, text("menu.window.cascade"), 'C', Event.META_MASK));
		tmpLiveMenu.add(item(AppFrame.CMD_TILE_HORIZONTAL, text("menu.window.tilehorizontal"), 'H', Event.META_MASK));
		tmpLiveMenu.add(item(AppFrame.CMD_TILE_VERTICAL, text("menu.window.tilevertical"), 'V', Event.META_MASK));
		tmpLiveMenu.add(item(AppFrame.CMD_ARRANGE_ICONS, text("menu.window.arrangeicons"), 'I', Event.META_MASK));
		add(tmpLiveMenu);

		JMenu help = GM.getMenuItem(text("menu.help"), 'H', true);
		help.add(item((short) 305, text("menu.help.about"), 'A', Event.META_MASK));
		help.add(item((short) 310, text("menu.help.memory"), 'M', Event.META_MASK));
		add(help);
	}

	private static String text(String key) {
		// Common IDE resource keys; analysis-specific keys go through IdeAnalyzeMessage instead.
		return IdeCommonMessage.get().getMessage(key);
	}

	/**
	 * 菜单项记在本菜单中，不登记到共用的AppMenu.menuItems，以免替换同时打开的其它IDE中同号的菜单项
	 */
	protected JMenuItem item(short cmdId, String text, char mne, int mask) {
		JMenuItem item = GM.getMenuItem(cmdId, "olap.blank", mne, mask, false, text);
		item.addActionListener(commandListener);
		// Keys are Short objects, so lookups must also use Short, as MenuCube does. A repeated
		// command number replaces the earlier map entry, while both items still fire the listener.
		items.put(new Short(cmdId), item);
		return item;
	}
}
