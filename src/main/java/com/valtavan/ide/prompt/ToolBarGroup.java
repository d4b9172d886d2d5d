/*
 * Builds the fixed group-analysis toolbar. Its buttons carry their command numbers as action
 * commands and share one listener that hands them to GMPMT.executeCmd. PROMPT.refreshSheetState
 * calls setBarEnabled, so only the buttons marked for sheets follow whether a sheet is open, and
 * the two open buttons stay enabled.
 */
package com.valtavan.ide.prompt;

import com.valtavan.ide.common.GM;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * 分组分析的工具条：打开源数据、打开和保存分组文件、分组定义、过滤、排序和刷新；
 * 按钮按下时交给GMPMT.executeCmd执行
 */
public class ToolBarGroup extends JToolBar {
	private static final long serialVersionUID = 1L;

	/** 有分组页时才能用的按钮 */
	private ArrayList sheetButtons = new ArrayList();

	private ActionListener commandListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			try {
				GVPMT.cmdSender = e.getSource();
				// As with the menu listener, the sender is recorded first. The number is read from
				// the action command set in getButton.
				GMPMT.executeCmd(Short.parseShort(e.getActionCommand()));
			} catch (Throwable x) {
				GM.showException(x);
			}
		}
	};

	public ToolBarGroup() {
		setFloatable(false);
		add(getButton((short) 16002, "打开源数据", false));
		add(getButton((short) 10, "打开分组文件", false));
		add(getButton(MenuGroup.iSAVE, "保存", true));
		addSeparator(new Dimension(8, 24));
		add(getButton(MenuGroup.iGROUP_DEFINE, "分组定义", true));
		add(getButton(MenuGroup.iFILTER, "过滤", true));
		add(getButton(MenuGroup.iSORT, "按当前列排序", true));
		add(getButton(MenuGroup.iREFRESH, "刷新", true));
	}

	private JButton getButton(short cmdId, String text, boolean forSheet) {
		JButton b = new JButton(text);
		b.setActionCommand(Short.toString(cmdId));
		b.setMargin(new Insets(2, 2, 2, 2));
		// Not focusable, so clicking a button leaves keyboard focus in the grid.
		b.setFocusable(false);
		b.addActionListener(commandListener);
		if (forSheet) sheetButtons.add(b);
		return b;
	}

	/**
	 * 有无分组页时启用或禁用分组页的按钮
	 */
	public void setBarEnabled(boolean enabled) {
		for (int i = 0; i < sheetButtons.size(); i++) {
			((JButton) sheetButtons.get(i)).setEnabled(enabled);
		}
	}
}
