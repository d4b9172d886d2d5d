/*
 * Switches Swing between the platform look and the cross-platform look, then redraws every open
 * window in the new look.
 */
package com.valtavan.ide.common;

import com.valtavan.common.Logger;

import java.awt.Window;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * 设置界面风格：1为操作系统的风格，其它(缺省10)为Java跨平台风格
 */
public class LookAndFeelManager {
	public static final byte LNF_SYSTEM = 1;
	public static final byte LNF_JAVA = 10;

	private LookAndFeelManager() {
	}

	/**
	 * 设置风格，已打开的窗口随之更新；设置失败时记入日志，保持原风格
	 */
	public static void setLookAndFeel(byte type) {
		// Any value other than LNF_SYSTEM picks the cross-platform look, not just LNF_JAVA.
		String name = type == LNF_SYSTEM ? UIManager.getSystemLookAndFeelClassName()
				: UIManager.getCrossPlatformLookAndFeelClassName();
		try {
			UIManager.setLookAndFeel(name);
		} catch (Exception e) {
			Logger.error(name, e);
			return;
		}
		// Reached only after the switch succeeded; each window the application has created, owned
		// or not, has its whole component tree refreshed.
		Window[] windows = Window.getWindows();
		for (int i = 0; i < windows.length; i++) {
			SwingUtilities.updateComponentTreeUI(windows[i]);
		}
	}

	public static void setLookAndFeel(Byte type) {
		setLookAndFeel(type == null ? LNF_JAVA : type.byteValue());
	}
}
