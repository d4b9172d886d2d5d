/*
 * Base for the project IDE's tool bars. Each button carries its command number as its action
 * command. Buttons built by getCommonButton or getPrjxButton are also stored in buttonHolder under
 * that number, so setButtonEnabled can find them, and their clicks go to GMPrjx.executeCmd with
 * any error shown to the user.
 */
package com.valtavan.ide.prjx;

import com.valtavan.common.MessageManager;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.resources.IdeCommonMessage;
import com.valtavan.ide.prjx.resources.IdePrjxMessage;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * 工程IDE各工具条的基类。按钮按命令号(Short)放在buttonHolder中，
 * 公共和工程级按钮按下时交给GMPrjx.executeCmd执行
 */
public abstract class PrjxAppToolBar extends JToolBar {
	private static final long serialVersionUID = 1L;

	/** 命令号(Short) -> 按钮 */
	public HashMap buttonHolder = new HashMap();
	/** 工程IDE的资源 */
	protected MessageManager mm = IdePrjxMessage.get();
	/** 按钮组之间分隔的大小 */
	protected Dimension seperator = new Dimension(8, 24);

	private ActionListener commandListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			try {
				// The number comes from the button's action command set in getButton; a failure to
				// parse or run it is shown instead of propagating.
				GMPrjx.executeCmd(Short.parseShort(e.getActionCommand()));
			} catch (Throwable x) {
				GM.showException(x);
			}
		}
	};

	public PrjxAppToolBar() {
		setFloatable(false);
	}

	/**
	 * 按当前状态启用或禁用工具条上的按钮
	 */
	public abstract void setBarEnabled(boolean enabled);

	/**
	 * 按钮，图标为菜单项的图标(m_<menuId的最后一节>.gif)，没有图标时显示提示文字
	 * @param tip 提示文字
	 * @param l 按下时的侦听器，命令号为它的ActionCommand
	 */
	public JButton getButton(short cmdId, String menuId, String tip, ActionListener l) {
		// The icon name is the part of menuId after its last dot, so "file.save" looks up "save";
		// an id without a dot is used whole.
		ImageIcon icon = GM.getMenuImageIcon(menuId.substring(menuId.lastIndexOf('.') + 1));
		// Without an icon, the tip text becomes the button's label.
		JButton b = icon != null ? new JButton(icon) : new JButton(tip);
		b.setToolTipText(tip);
		b.setActionCommand(Short.toString(cmdId));
		b.setMargin(new Insets(2, 2, 2, 2));
		// A non-focusable button leaves keyboard focus where it was when clicked.
		b.setFocusable(false);
		b.addActionListener(l);
		return b;
	}

	/**
	 * 公共命令的按钮，提示文字为公共菜单项的文字
	 */
	public JButton getCommonButton(short cmdId, String menuId) {
		return register(cmdId, getButton(cmdId, menuId,
				IdeCommonMessage.get().getMessage("menu." + menuId), commandListener));
	}

	/**
	 * 工程级命令的按钮
	 */
	public JButton getPrjxButton(short cmdId, String menuId) {
		return register(cmdId, getButton(cmdId, menuId,
				IdePrjxMessage.get().getMessage("menu." + menuId), commandListener));
	}

	private JButton register(short cmdId, JButton b) {
		// A second button with the same command number replaces the first in the map.
		buttonHolder.put(new Short(cmdId), b);
		return b;
	}

	public void setButtonEnabled(short cmdId, boolean enabled) {
		AbstractButton b = (AbstractButton) buttonHolder.get(new Short(cmdId));
		// Command numbers with no registered button are ignored.
		if (b != null) b.setEnabled(enabled);
	}
}
