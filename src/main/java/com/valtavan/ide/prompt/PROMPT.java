/*
 * Hosts the group-analysis window: it builds the menu, toolbar, add-on tabs and a desktop of
 * SheetGroup frames, and keeps the GV, GVPMT and GVDM globals pointing at itself and its active
 * sheet. Sheets come from openSheetGroup, which starts from source data, or openSheetFile, which
 * loads a saved file; both go through addSheet. closeSheet, closeAll and quit remove sheets. Each
 * of these paths ends in refreshSheetState, so menu items and buttons follow whether any sheet is
 * open. Window activation re-points the globals, so commands routed through GMPMT reach this
 * window even after another application frame was used.
 */
package com.valtavan.ide.prompt;

import com.valtavan.common.StringUtils;
import com.valtavan.dm.Sequence;
import com.valtavan.ide.common.AppFrame;
import com.valtavan.ide.common.ConfigOptions;
import com.valtavan.ide.common.DataSourceListModel;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.olap.dm.GVDM;
import com.valtavan.olap.model.GroupModelConfig;
import com.valtavan.olap.model.TempletContainer;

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
import javax.swing.JSplitPane;
import javax.swing.JToolBar;

/**
 * 分组分析(PMT)的主窗口：左边是数据源和空间页签，右边的桌面上放分组页(SheetGroup)。
 * 从工程IDE的值表或多维分析的矩阵预览打开，菜单和工具条的命令交给GMPMT.executeCmd执行
 */
public class PROMPT extends AppFrame {
	private static final long serialVersionUID = 1L;

	private boolean exitOnClose;
	private String autoFile;
	private MenuGroup menu;
	private JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

	/**
	 * @param src 启动后自动分组的源数据：序列、表或计算出序列的表达式，可为null
	 * @param fileName 自动打开时用的分组定义文件(.paj)，可为null
	 * @param exitOnClose 关闭窗口时是否结束程序；从其它程序打开时为false
	 */
	public PROMPT(Object src, String fileName, boolean exitOnClose) {
		// The source is only stored in GVPMT.autoOpenSrc here; nothing is opened until
		// startAutoRecent is called.
		this.exitOnClose = exitOnClose;
		GVPMT.autoOpenSrc = src;
		autoFile = fileName;
		setTitle("分组分析");
		GV.appFrame = this;
		// The data-source list is shared between windows. It is created and filled from the
		// environment only when no earlier window has done so.
		if (GV.dsModel == null) {
			GV.dsModel = new DataSourceListModel();
			GM.resetEnvDataSource(GV.dsModel);
		}
		// Runs before any sheet exists, so new group models start with the configured limits and
		// sizes.
		applyOptions();
		menu = (MenuGroup) GVPMT.getGroupMenu();
		setJMenuBar(menu);
		GVPMT.tabAddons = new JTabbedAddOns4PMT();
		desk = new JDesktopPane();
		desk.setDragMode(JDesktopPane.LIVE_DRAG_MODE);
		split.setOneTouchExpandable(true);
		split.add(GVPMT.tabAddons, JSplitPane.LEFT);
		split.add(desk, JSplitPane.RIGHT);
		split.setDividerLocation(200);
		getContentPane().add(GVPMT.getGroupTool(), BorderLayout.NORTH);
		getContentPane().add(split, BorderLayout.CENTER);
		setSize(800, 600);
		// Closing goes through quit instead, which the user can cancel by keeping a changed sheet
		// open.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowActivated(WindowEvent e) {
				GV.appFrame = PROMPT.this;
				GV.appMenu = menu;
				GVDM.dmEditor = GVPMT.dmEditor;
			}

			public void windowClosing(WindowEvent e) {
				quit();
			}
		});
		GV.allFrames.add(this);
		// The desktop is still empty here, so this starts with every sheet command disabled.
		refreshSheetState();
	}

	/**
	 * 把选项中分组分析的设置用到分组模型上：分组显示的最大行数、汇总的最大个数和行列的缺省尺寸
	 */
	public static void applyOptions() {
		GroupModelConfig.maxRow = ConfigOptions.iAnalyzeMaxGroupRow.intValue();
		GroupModelConfig.maxSize = ConfigOptions.iAnalyzeMaxGroupSize.intValue();
		TempletContainer.ADJUST_TYPE = ConfigOptions.iAdjustType.byteValue();
		TempletContainer.COL_WIDTH = ConfigOptions.fAnalyzeColWidth.floatValue();
		TempletContainer.ROW_HEIGHT = ConfigOptions.fAnalyzeRowHeight.floatValue();
	}

	/**
	 * 打开构造时给出的源数据；没有给出时不做什么
	 */
	public void startAutoRecent() {
		// The pending source is cleared before opening, so a second call opens nothing even if
		// this open fails.
		if (GVPMT.autoOpenSrc != null) {
			Object src = GVPMT.autoOpenSrc;
			GVPMT.autoOpenSrc = null;
			openSheetGroup(src, autoFile);
		}
	}

	/**
	 * 对源数据分组，新开一个分组页
	 * @param srcValue 序列、表或计算出序列的表达式
	 * @param paramFileName 分组定义文件(.paj)，其中的分组、统计设置用于新的数据；为null时按源数据的字段新建
	 * @return 源数据算不出序列时返回null
	 */
	public JInternalFrame openSheetGroup(Object srcValue, String paramFileName) {
		// GMPMT.excute turns the argument into data. Anything other than a Sequence is reported by
		// its text, or by a fixed message when null, and no sheet is made.
		Object value = GMPMT.excute(srcValue);
		if (!(value instanceof Sequence)) {
			JOptionPane.showMessageDialog(this, value == null ? "没有可分组的数据。" : value.toString());
			return null;
		}
		try {
			GroupModelConfig config;
			// With a definition file, its groups and statistics are kept, but its stored data is
			// replaced by the new sequence.
			if (StringUtils.isValidString(paramFileName)) {
				config = readConfig(paramFileName);
				config.setSeries((Sequence) value);
			} else {
				config = new GroupModelConfig((Sequence) value);
			}
			config.setContext(GMPMT.prepareParentContext());
			// An expression string becomes the sheet title; a sequence object gets a generated
			// name.
			String title = srcValue instanceof String ? (String) srcValue : GMPMT.getNewGroupName();
			return addSheet(new SheetGroup(title, config, null));
		} catch (Throwable x) {
			GM.showException(x);
			return null;
		}
	}

	/**
	 * 读分组定义文件，文件中保存着源数据和分组设置
	 */
	static GroupModelConfig readConfig(String fileName) throws Exception {
		// The file holds Java-serialized data read by GroupModelConfig.read. The stream is closed
		// even when reading fails, and the exception goes on to the caller.
		FileInputStream fis = new FileInputStream(fileName);
		try {
			ObjectInputStream in = new ObjectInputStream(fis);
			GroupModelConfig config = new GroupModelConfig();
			config.read(in);
			return config;
		} finally {
			fis.close();
		}
	}

	private JInternalFrame addSheet(SheetGroup sheet) {
		desk.add(sheet);
		try {
			sheet.setMaximum(true);
		} catch (PropertyVetoException e) {
			// A sheet that refuses to be maximized keeps its own size.
		}
		sheet.setVisible(true);
		showSheet(sheet);
		// The title is what the live menu list, and removeLiveMenu on close, later match on.
		menu.addLiveMenu(sheet.getTitle());
		refreshSheetState();
		return sheet;
	}

	/**
	 * 打开分组文件(.paj)；已打开的只激活
	 */
	public JInternalFrame openSheetFile(String fileName) {
		// The absolute path serves both as the lookup key and as the sheet title. The same file
		// reached by a relative path is therefore found and only brought to the front, and the
		// method then returns null.
		String path = new File(fileName).getAbsolutePath();
		JInternalFrame old = getSheet(path);
		if (old != null) {
			showSheet(old);
			return null;
		}
		try {
			GroupModelConfig config = readConfig(path);
			config.setContext(GMPMT.prepareParentContext());
			return addSheet(new SheetGroup(path, config, path));
		} catch (Throwable x) {
			GM.showException(x);
			return null;
		}
	}

	/**
	 * Spaces open in the add-on tabs rather than on the desktop, so no frame is returned.
	 */
	public JInternalFrame openSpace(String fileName, boolean auto) {
		GVPMT.tabAddons.openSpace(fileName);
		return null;
	}

	/**
	 * 关闭分组页，有修改时先询问是否保存
	 */
	public boolean closeSheet(Object sheet) {
		// Returns false for frames that are not sheets and when the user cancels saving; in both
		// cases nothing is removed.
		if (!(sheet instanceof SheetGroup)) return false;
		SheetGroup sg = (SheetGroup) sheet;
		if (!sg.close()) return false;
		menu.removeLiveMenu(sg.getTitle());
		// The globals are cleared only when the closing sheet is the active one, so commands stop
		// reaching a disposed sheet.
		if (GVPMT.appSheet == sg) {
			GVPMT.appSheet = null;
			GVPMT.dmEditor = null;
			GVDM.dmEditor = null;
		}
		refreshSheetState();
		return true;
	}

	public boolean closeAll() {
		// Stops at the first sheet whose closing is cancelled. That sheet and all later ones stay
		// open, and false is returned.
		JInternalFrame[] sheets = desk.getAllFrames();
		for (int i = 0; i < sheets.length; i++) {
			if (!closeSheet(sheets[i])) return false;
		}
		return true;
	}

	/**
	 * 分组页激活时调用：它成为命令的执行者
	 */
	void sheetActivated(SheetGroup sheet) {
		// Makes this sheet the target of GMPMT commands and of the shared DM editor global.
		GVPMT.appSheet = sheet;
		GVPMT.dmEditor = sheet.getEditor();
		GVDM.dmEditor = GVPMT.dmEditor;
		menu.addLiveMenu(sheet.getTitle());
		refreshSheetState();
	}

	/**
	 * 有无分组页时启用或禁用分组页的菜单项和按钮
	 */
	void refreshSheetState() {
		// Sheet menu items and toolbar buttons are enabled only while the desktop holds at least
		// one frame.
		boolean has = desk.getAllFrames().length > 0;
		menu.setSheetEnabled(has);
		GVPMT.appTool.setBarEnabled(has);
	}

	/**
	 * 关闭窗口；单独运行时结束程序
	 */
	public boolean exit() {
		GV.allFrames.remove(this);
		// When run alone, the process ends here; when opened from another program, only this
		// window is disposed.
		if (exitOnClose) System.exit(0);
		dispose();
		return true;
	}

	public void quit() {
		// Exits only when every sheet closed, so a cancelled save keeps the whole window open.
		if (closeAll()) exit();
	}

	public void changeMenuAndToolBar(JMenuBar menuBar, JToolBar toolBar) {
		setJMenuBar(menuBar);
	}
}
