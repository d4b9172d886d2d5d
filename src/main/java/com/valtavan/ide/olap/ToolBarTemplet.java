/*
 * Builds the fixed (non-floating) OLAP toolbar and sends every button press through one shared
 * listener. That listener stores the pressed button in GVOLAP.cmdSender and passes the button's
 * numeric action command to GMOLAP.executeCmd. getButton creates each button and can record it in
 * a group that setBarEnabled enables or disables together. Any Throwable raised by a command is
 * shown through GM.showException and does not leave the event handler.
 */
package com.valtavan.ide.olap;

import com.valtavan.ide.common.GM;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * 多维分析IDE的工具条：新建分析、打开分析文件、矩阵过滤器和数据源；
 * 按钮按下时交给GMOLAP.executeCmd执行。分析页的工具条(ToolBarCube)在此基础上加页的按钮
 */
public class ToolBarTemplet extends JToolBar {
	private static final long serialVersionUID = 1L;

	/** 有分析页时才能用的按钮 */
	private ArrayList sheetButtons = new ArrayList();

	/**
	 * The sender is stored before the command runs, so the command can read which button invoked
	 * it. The action command is the short id that getButton wrote as text, and it is parsed back
	 * here.
	 */
	private ActionListener commandListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			try {
				GVOLAP.cmdSender = e.getSource();
				GMOLAP.executeCmd(Short.parseShort(e.getActionCommand()));
			} catch (Throwable x) {
				GM.showException(x);
			}
		}
	};

	public ToolBarTemplet() {
		setFloatable(false);
		// None of these four buttons is flagged forSheet, so setBarEnabled never changes them.
		add(getButton(GCOLAP.iNEW_XAR, "addrecord", "新建分析", false));
		add(getButton((short) 10, "retrieve", "打开分析文件", false));
		addSeparator(new Dimension(8, 24));
		add(getButton(GCOLAP.iMTX_FILTER, "filter", "矩阵过滤器", false));
		add(getButton((short) 105, "listprop", "数据源", false));
	}

	/**
	 * 按钮的图标为菜单图标m_<icon>.gif，没有时显示文字
	 * @param forSheet 是否只在有分析页时可用
	 */
	protected JButton getButton(short cmdId, String icon, String tip, boolean forSheet) {
		ImageIcon ii = GM.getMenuImageIcon(icon);
		// With no menu icon the tip text becomes the button label, so the button is never blank.
		JButton b = ii != null ? new JButton(ii) : new JButton(tip);
		b.setToolTipText(tip);
		b.setActionCommand(Short.toString(cmdId));
		b.setMargin(new Insets(2, 2, 2, 2));
		// Clicking a non-focusable button leaves keyboard focus where it was.
		b.setFocusable(false);
		b.addActionListener(commandListener);
		// Only flagged buttons are kept for setBarEnabled. The list grows on every call, so each
		// sheet button should be created once.
		if (forSheet) sheetButtons.add(b);
		return b;
	}

	/**
	 * 有无分析页时启用或禁用分析页的按钮
	 */
	public void setBarEnabled(boolean enabled) {
		for (int i = 0; i < sheetButtons.size(); i++) {
			((JButton) sheetButtons.get(i)).setEnabled(enabled);
		}
	}
}
