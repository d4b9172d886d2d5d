/*
 * Base class for the IDE's main windows, which hold their documents as internal frames on the desk
 * set up by each subclass. Frames are found by their exact title, brought forward with showSheet,
 * and laid out by arrangeSheet, which splits iconified frames from open ones before placing them.
 * resetInstallDirectories sets the install directory that relative paths elsewhere are resolved
 * against. setProgramPart sets the window title from the product name with fallbacks. Menus,
 * toolbars, opening, closing and quitting are left to subclasses.
 */
package com.valtavan.ide.common;

import com.valtavan.common.StringUtils;
import com.valtavan.dm.Sequence;

import java.awt.Dimension;
import java.beans.PropertyVetoException;
import java.io.File;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenuBar;
import javax.swing.JToolBar;

/**
 * IDE各程序(工程、矩阵、角色管理等)主窗口的基类：内部窗口放在desk上，
 * 子类负责建立菜单、工具条和各种内部窗口
 */
public abstract class AppFrame extends JFrame {
	private static final long serialVersionUID = 1L;

	/** 窗口菜单中排列内部窗口的命令：层叠、水平平铺、垂直平铺、排列图标 */
	public static final short CMD_CASCADE = 205;
	public static final short CMD_TILE_HORIZONTAL = 210;
	public static final short CMD_TILE_VERTICAL = 215;
	public static final short CMD_ARRANGE_ICONS = 220;

	/** 放内部窗口的桌面，由子类建立 */
	protected JDesktopPane desk;

	/**
	 * 定出安装目录：从当前目录起向上找第一个含有designer目录的目录，都没有时为当前目录。
	 * 相对路径(配置文件、日志、源文件目录等)都在安装目录下解析，所以程序启动时先调用
	 */
	public static void resetInstallDirectories() {
		// The search starts at the absolute working directory; for example, if it is /a/b/c and
		// only /a holds a designer directory, /a becomes the install directory.
		File start = new File(System.getProperty("user.dir")).getAbsoluteFile();
		for (File dir = start; dir != null; dir = dir.getParentFile()) {
			if (new File(dir, "designer").isDirectory()) {
				GV.installDirectory = dir.getPath();
				return;
			}
		}
		GV.installDirectory = start.getPath();
	}

	/**
	 * 设置本程序所属的产品部分，标题为授权中该部分的产品名，没有授权时为版本配置中的产品名
	 * @param part 产品部分，与授权文件中的部分对应
	 */
	public void setProgramPart(byte part) {
		setProgramPart(part, null);
	}

	/**
	 * @param title 副标题，接在产品名后
	 */
	public void setProgramPart(byte part, String title) {
		// The name falls back from the licence to the version config and then to an empty string;
		// with name X and title Y the title is "X - Y", and with no name it is just "Y".
		String name = Sequence.getProductName(part);
		if (!StringUtils.isValidString(name)) name = ProjectConfig.productName;
		if (!StringUtils.isValidString(name)) name = "";
		if (StringUtils.isValidString(title)) name = name.length() == 0 ? title : name + " - " + title;
		setTitle(name);
	}

	/**
	 * 激活内部窗口，图标化的先还原
	 */
	public void showSheet(JInternalFrame sheet) {
		if (sheet == null) return;
		try {
			// An iconified frame must be restored first, or selecting it would leave it as an
			// icon.
			if (sheet.isIcon()) sheet.setIcon(false);
			sheet.setSelected(true);
		} catch (PropertyVetoException e) {
			// A sheet that refuses the change stays as it is; it is still brought to the front.
		}
		sheet.toFront();
	}

	/**
	 * @param caption 内部窗口的标题
	 * @return 没有该标题的窗口时返回null
	 */
	public JInternalFrame getSheet(String caption) {
		if (desk == null || caption == null) return null;
		JInternalFrame[] frames = desk.getAllFrames();
		for (int i = 0; i < frames.length; i++) {
			// The first frame whose title equals caption exactly is returned; with duplicate
			// titles any later one cannot be reached this way.
			if (caption.equals(frames[i].getTitle())) return frames[i];
		}
		return null;
	}

	/**
	 * @return 没有活动的内部窗口时返回null
	 */
	public JInternalFrame getActiveSheet() {
		return desk == null ? null : desk.getSelectedFrame();
	}

	/**
	 * 排列内部窗口
	 * @param cmd CMD_CASCADE、CMD_TILE_HORIZONTAL、CMD_TILE_VERTICAL或CMD_ARRANGE_ICONS
	 */
	public void arrangeSheet(short cmd) {
		// Iconified frames are set apart, since only open frames are cascaded or tiled and only
		// icons are placed by CMD_ARRANGE_ICONS.
		JInternalFrame[] all = desk.getAllFrames();
		java.util.ArrayList open = new java.util.ArrayList();
		java.util.ArrayList icons = new java.util.ArrayList();
		for (int i = 0; i < all.length; i++) {
			if (all[i].isIcon()) icons.add(all[i]);
			else open.add(all[i]);
		}
		Dimension d = desk.getSize();
		try {
			switch (cmd) {
			case CMD_CASCADE: {
				int step = 24;
				// Each frame is three quarters of the desk but at least 100 by 80.
				int w = Math.max(d.width * 3 / 4, 100), h = Math.max(d.height * 3 / 4, 80);
				for (int i = 0; i < open.size(); i++) {
					JInternalFrame f = (JInternalFrame) open.get(i);
					f.setMaximum(false);
					// Offsets wrap when they would push a frame past the free space; on an 800 by
					// 600 desk, w is 600 and h is 450, the free space is min(200, 150) = 150, so
					// offsets run 0, 24, ..., 144 and the seventh frame starts again at 168 % 150
					// = 18.
					int off = (i * step) % Math.max(step, Math.min(d.width - w, d.height - h));
					f.setBounds(off, off, w, h);
					f.toFront();
				}
				break;
			}
			case CMD_TILE_HORIZONTAL:
			case CMD_TILE_VERTICAL: {
				int n = open.size();
				for (int i = 0; i < n; i++) {
					JInternalFrame f = (JInternalFrame) open.get(i);
					f.setMaximum(false);
					if (cmd == CMD_TILE_HORIZONTAL) {
						// Frames get equal strips of the desk; for a 600-pixel-high desk and 3
						// frames each is 200 high at y = 0, 200 and 400, and any remainder of the
						// integer division is left unused.
						int h = d.height / n;
						f.setBounds(0, i * h, d.width, h);
					} else {
						int w = d.width / n;
						f.setBounds(i * w, 0, w, d.height);
					}
				}
				break;
			}
			case CMD_ARRANGE_ICONS: {
				int x = 0;
				for (int i = 0; i < icons.size(); i++) {
					JInternalFrame f = (JInternalFrame) icons.get(i);
					JInternalFrame.JDesktopIcon icon = f.getDesktopIcon();
					Dimension s = icon.getPreferredSize();
					// Icons are placed left to right along the bottom edge, each at its preferred
					// size.
					icon.setBounds(x, d.height - s.height, s.width, s.height);
					x += s.width;
				}
				break;
			}
			}
		} catch (PropertyVetoException e) {
			// A veto stops the layout at that frame; frames already moved keep their new bounds.
			GM.showException(e);
		}
	}

	/**
	 * 编辑后重置各内部窗口的运行状态；只有含可运行网格的程序需要覆盖
	 */
	public void resetRunStatus() {
		// Frames without runnable sheets keep no run state.
	}

	/**
	 * 换成活动内部窗口的菜单和工具条
	 */
	public abstract void changeMenuAndToolBar(JMenuBar menu, JToolBar toolBar);

	/**
	 * 关闭所有内部窗口
	 * @return 有窗口拒绝关闭时返回false
	 */
	public abstract boolean closeAll();

	public abstract boolean closeSheet(Object sheet);

	/**
	 * 按文件打开内部窗口
	 * @return 已打开或打开失败时返回null
	 */
	public abstract JInternalFrame openSheetFile(String fileName);

	/**
	 * 打开语义空间文件
	 */
	public abstract JInternalFrame openSpace(String fileName, boolean auto);

	/**
	 * 退出程序，不再询问
	 */
	public abstract boolean exit();

	/**
	 * 询问保存后退出
	 */
	public abstract void quit();
}
