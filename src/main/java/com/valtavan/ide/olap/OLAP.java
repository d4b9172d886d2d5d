/*
 * Main frame of the analysis IDE. The constructor loads options and rebuilds the data source
 * model. It places the add-on tabs on the left and a desktop on the right, installs the no-sheet
 * menu and a toolbar, and registers the frame in GV.allFrames. Opening a sheet adds a SheetCube to
 * the desktop and switches to the cube menu and toolbar; closing the last sheet switches back.
 * Shared globals in GV, GVOLAP and GVDM track the active frame, menu, sheet and editor, and
 * activating the window or a sheet resets them.
 */
package com.valtavan.ide.olap;

import com.valtavan.common.StringUtils;
import com.valtavan.dm.SpaceManager;
import com.valtavan.ide.common.AppFrame;
import com.valtavan.ide.common.ConfigFile;
import com.valtavan.ide.common.ConfigOptions;
import com.valtavan.ide.common.DataSourceListModel;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.LookAndFeelManager;
import com.valtavan.ide.olap.dm.GVDM;
import com.valtavan.ide.olap.resources.IdeAnalyzeMessage;
import com.valtavan.ide.prompt.PROMPT;
import com.valtavan.olap.model.BaseConfig;
import com.valtavan.util.SpaceUtil;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;

/**
 * 多维分析IDE的主窗口：左边是数据源和空间页签，右边的桌面上放分析页(SheetCube)。
 * 没有分析页时用分析菜单(MenuAnalyze)，有分析页时换成分析页的菜单(MenuCube)和工具条；
 * 菜单和工具条的命令交给GMOLAP.executeCmd执行
 */
public class OLAP extends AppFrame {
	private static final long serialVersionUID = 1L;

	/** 从矩阵过滤器打开的分组分析窗口，所有分析窗口共用一个 */
	public static PROMPT pmt = null;

	private JPanel toolPanel = new JPanel(new BorderLayout());
	private JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

	/**
	 * @param autoOpenFileName 启动后自动打开的分析文件(.maj)，可为null
	 * @param autoOpenSemantic 启动后自动载入的空间文件(.dsm)，可为null
	 */
	public OLAP(String autoOpenFileName, String autoOpenSemantic) {
		setProgramPart((byte) 7, IdeAnalyzeMessage.get().getMessage("olap.vicetitle"));
		GV.appFrame = this;
		GV.autoOpenFileName = autoOpenFileName;
		GV.autoOpenSemantic = autoOpenSemantic;
		// An option loading failure is shown but does not stop the frame from being built.
		try {
			ConfigOptions.load(ConfigOptions.TYPE_OLAP);
		} catch (Throwable x) {
			GM.showException(x);
		}
		// The data sources come from the configuration file named now: the role manager points it at
		// the opened application's datasource.xml before creating this frame.
		GV.dsModel = new DataSourceListModel();
		GM.resetEnvDataSource(GV.dsModel);
		GVOLAP.tabAddons = new JTabbedAddOns4Analyze();
		// GV.appMenu is not assigned here; it is set when the window is activated or
		// changeMenuAndToolBar runs.
		setJMenuBar(GVOLAP.getAnalyzeMenu());
		GVOLAP.appTool = new ToolBarTemplet();
		toolPanel.add(GVOLAP.appTool);
		desk = new JDesktopPane();
		desk.setDragMode(JDesktopPane.LIVE_DRAG_MODE);
		split.setOneTouchExpandable(true);
		split.add(GVOLAP.tabAddons, JSplitPane.LEFT);
		split.add(desk, JSplitPane.RIGHT);
		// The tabs start 200 pixels wide, and the one-touch arrows let the user collapse either
		// side.
		split.setDividerLocation(200);
		getContentPane().add(toolPanel, BorderLayout.NORTH);
		getContentPane().add(split, BorderLayout.CENTER);
		setSize(1024, 768);
		// The window does not close by itself; windowClosing calls quit so unsaved sheets can veto
		// it.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			// Several IDE frames can be open at once, so activation points the shared globals back
			// at this frame, its menu bar and its sheet editor.
			public void windowActivated(WindowEvent e) {
				GV.appFrame = OLAP.this;
				GV.appMenu = (com.valtavan.ide.common.AppMenu) getJMenuBar();
				GVDM.dmEditor = GVOLAP.dmEditor;
			}

			public void windowClosing(WindowEvent e) {
				quit();
			}
		});
		GV.allFrames.add(this);
	}

	/**
	 * 单独启动分析窗口：第一个非选项参数是启动后打开的分析文件(.maj)，-semantic 后面是空间文件(.dsm)
	 */
	public static void main(String[] args) {
		try {
			AppFrame.resetInstallDirectories();
			String file = null, semantic = null;
			for (int i = 0; i < args.length; i++) {
				// -semantic is matched by prefix, ignoring case, and consumes the next argument. A
				// trailing -semantic throws out of bounds, which the catch below handles. Example:
				// args a.maj, -Semantic, s.dsm, b.maj gives file a.maj and semantic s.dsm.
				if (args[i].toLowerCase().startsWith("-semantic")) semantic = args[++i];
				else if (file == null && !args[i].startsWith("-")) file = args[i];
			}
			ConfigOptions.load(ConfigOptions.TYPE_OLAP);
			LookAndFeelManager.setLookAndFeel(ConfigOptions.iLookAndFeel);
			ConfigFile.getConfigFile().loadUserInfo();
			OLAP frame = new OLAP(file, semantic);
			frame.setVisible(true);
			frame.startAutoRecent();
		} catch (Throwable x) {
			JOptionPane.showMessageDialog(null, x.getMessage());
			x.printStackTrace();
			// Any startup error shows its message and ends the process.
			System.exit(0);
		}
	}

	/**
	 * 打开构造时给出的空间和分析文件
	 */
	public void startAutoRecent() {
		// The space is loaded first, so its parameters exist when the sheet computes in its
		// constructor.
		if (StringUtils.isValidString(GV.autoOpenSemantic)) openSpace(GV.autoOpenSemantic, true);
		if (StringUtils.isValidString(GV.autoOpenFileName)) openSheetFile(GV.autoOpenFileName);
	}

	/**
	 * 对分析定义新开一个分析页
	 * @param code 分析定义(BaseConfig)，或分析文件名
	 * @return 计算失败时返回null
	 */
	public JInternalFrame openSheetCube(Object code) {
		// A String is treated as a file name. Anything else must be a BaseConfig; otherwise the
		// cast fails inside the try and null is returned.
		if (code instanceof String) return openSheetFile((String) code);
		try {
			return addSheet(new SheetCube(GMOLAP.getNewCubeName(), (BaseConfig) code, null));
		} catch (Throwable x) {
			GM.showException(x);
			return null;
		}
	}

	/**
	 * 打开分析文件(.maj)；已打开的只激活。文件中的矩阵文件名相对于BaseConfig.MTX_ROOT_PATH
	 */
	public JInternalFrame openSheetFile(String fileName) {
		// The absolute path becomes the sheet title and the lookup key. A file that is already
		// open only has its sheet shown, and null is returned in that case.
		String path = new File(fileName).getAbsolutePath();
		JInternalFrame old = getSheet(path);
		if (old != null) {
			showSheet(old);
			return null;
		}
		try {
			BaseConfig config = new BaseConfig();
			FileInputStream fis = new FileInputStream(path);
			try {
				ObjectInputStream in = new ObjectInputStream(fis);
				config.read(in, null, false);
			} finally {
				fis.close();
			}
			JInternalFrame sheet = addSheet(new SheetCube(path, config, path));
			// The recent-file list is updated only after the sheet opened successfully.
			GV.appMenu.refreshRecentFile(path);
			return sheet;
		} catch (Throwable x) {
			GM.showException(x);
			return null;
		}
	}

	private JInternalFrame addSheet(SheetCube sheet) {
		// The cube menu and toolbar are installed whenever no sheet with this title is on the
		// desktop yet.
		if (getSheet(sheet.getTitle()) == null) {
			changeMenuAndToolBar(GVOLAP.getCubeMenu(), GVOLAP.getCubeTool());
		}
		desk.add(sheet);
		try {
			sheet.setMaximum(true);
		} catch (PropertyVetoException e) {
			// A sheet that refuses to be maximized keeps its own size.
		}
		sheet.setVisible(true);
		showSheet(sheet);
		// Makes the new sheet the command target and lists it in the window menu of the current
		// bar.
		sheetActivated(sheet);
		return sheet;
	}

	/**
	 * 分析页激活时调用：它成为命令的执行者
	 */
	void sheetActivated(SheetCube sheet) {
		// Also called from each sheet's activation listener. GVDM.dmEditor mirrors
		// GVOLAP.dmEditor, so code reading either global sees the same editor.
		GVOLAP.appSheet = sheet;
		GVOLAP.dmEditor = sheet.getEditor();
		GVDM.dmEditor = GVOLAP.dmEditor;
		GV.appMenu.addLiveMenu(sheet.getTitle());
	}

	/**
	 * 载入空间文件，空间中的参数和语义供分析的表达式使用
	 */
	public JInternalFrame openSpace(String fileName, boolean auto) {
		String path = new File(fileName).getAbsolutePath();
		// A path that is already loaded is skipped. On failure the path is not recorded, so a
		// later call retries. The method always returns null.
		if (GVOLAP.spaces.contains(path)) return null;
		try {
			SpaceManager sm = GVOLAP.globalCtx.getSession().getSpaceManager();
			sm.add(SpaceUtil.readSpace(path));
			GVOLAP.spaces.add(path);
			GVOLAP.tabAddons.refreshSpaces();
			GV.appMenu.refreshRecentSpace(path);
		} catch (Throwable x) {
			GM.showException(x);
		}
		return null;
	}

	/**
	 * 关闭分析页，有修改时先询问是否保存；最后一页关闭后换回分析菜单
	 */
	public boolean closeSheet(Object sheet) {
		if (!(sheet instanceof SheetCube)) return false;
		SheetCube sc = (SheetCube) sheet;
		// The sheet can veto by cancelling its save prompt; nothing else then changes.
		if (!sc.close()) return false;
		GV.appMenu.removeLiveMenu(sc.getTitle());
		// The globals are cleared only when the closed sheet was the active one.
		if (GVOLAP.appSheet == sc) {
			GVOLAP.appSheet = null;
			GVOLAP.dmEditor = null;
			GVDM.dmEditor = null;
		}
		JInternalFrame[] left = desk.getAllFrames();
		// With no frames left, the bar goes back to MenuAnalyze and a plain ToolBarTemplet;
		// otherwise the first remaining frame is shown.
		if (left.length == 0) {
			changeMenuAndToolBar(GVOLAP.getAnalyzeMenu(), new ToolBarTemplet());
		} else {
			showSheet(left[0]);
		}
		return true;
	}

	public boolean closeAll() {
		JInternalFrame[] sheets = desk.getAllFrames();
		// Stops at the first sheet that refuses to close; sheets closed before it stay closed.
		for (int i = 0; i < sheets.length; i++) {
			if (!closeSheet(sheets[i])) return false;
		}
		return true;
	}

	/**
	 * 关闭窗口，不调用System.exit：嵌在角色管理中时程序继续运行。最近打开的文件和空间存入用户配置
	 */
	public boolean exit() {
		try {
			// A failure to save the user configuration is shown, but the frame still closes.
			ConfigFile.getConfigFile().save();
		} catch (Throwable x) {
			GM.showException(x);
		}
		GV.allFrames.remove(this);
		dispose();
		return true;
	}

	public void quit() {
		// The frame closes only when every sheet closed.
		if (closeAll()) exit();
	}

	/**
	 * 换菜单和工具条；活动窗口菜单随之换成新菜单
	 */
	public void changeMenuAndToolBar(JMenuBar menu, JToolBar toolBar) {
		setJMenuBar(menu);
		// The casts require the menu to be an AppMenu and the toolbar a ToolBarTemplet.
		GV.appMenu = (com.valtavan.ide.common.AppMenu) menu;
		GVOLAP.appTool = (ToolBarTemplet) toolBar;
		// removeAll keeps a single toolbar in the panel.
		toolPanel.removeAll();
		toolPanel.add(toolBar);
		GV.appMenu.resetLiveMenu();
		validate();
		repaint();
	}
}
