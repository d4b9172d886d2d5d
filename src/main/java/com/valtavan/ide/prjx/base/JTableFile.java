/*
 * A scroll pane holding a two-column table of grid files, backed by the files list of FileItem
 * records kept in table-row order. It creates, opens, saves, deletes and closes grid sheets
 * through the PRJX frame, choosing how to read or write each file by its extension and recording
 * per file whether it is open, changed, unsaved, password protected or part of the project.
 * Project operations read and write a UTF-8 list of paths beside the project file and add or drop
 * the project's rows. Import and export act on the current gex grid, and every change to the list
 * rebuilds the table and re-enables menu items through refreshMenu.
 */
package com.valtavan.ide.prjx.base;

import com.valtavan.cellset.datacalc.CalcCellSet;
import com.valtavan.cellset.datacalc.CalcNormalCell;
import com.valtavan.cellset.datalist.DataList;
import com.valtavan.cellset.datamodel.CellSet;
import com.valtavan.cellset.datamodel.PgmCellSet;
import com.valtavan.common.MessageManager;
import com.valtavan.common.StringUtils;
import com.valtavan.ide.common.ConfigOptions;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.swing.JTableEx;
import com.valtavan.ide.dwx.GMDwx;
import com.valtavan.ide.gex2.ExcelGex;
import com.valtavan.ide.gex2.ExcelImporter;
import com.valtavan.ide.prjx.GCPrjx;
import com.valtavan.ide.prjx.GMPrjx;
import com.valtavan.ide.prjx.GVPrjx;
import com.valtavan.ide.prjx.IPrjxSheet;
import com.valtavan.ide.prjx.PRJX;
import com.valtavan.ide.prjx.PrjxAppMenu;
import com.valtavan.ide.prjx.dialog.DialogNewCellSet;
import com.valtavan.ide.prjx.dialog.DialogNewProject;
import com.valtavan.ide.prjx.resources.IdePrjxMessage;
import com.valtavan.ide.tsx.GMTsx;
import com.valtavan.util.CellSetUtil;
import com.valtavan.util.Variant;

import java.awt.event.MouseEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

/**
 * 全局页签中的文件页：列出工程中的文件和打开的网格文件，负责新建、打开、保存、另存、
 * 导入导出网格，以及工程文件的新建、打开、保存和关闭。
 * 网格按扩展名分为四种：dfx程序网格、gex计算网格、tsx表网格、dwx数据清单，
 * 只有版本允许的扩展名(GVPrjx.fileExtNames)才能新建和打开。
 * 工程文件(.prjx)是UTF-8文本，每行一个文件，工程目录下的文件记相对路径。
 */
public class JTableFile extends JScrollPane {
	private static final long serialVersionUID = 1L;

	/** 网格的种类，与DialogNewCellSet.getKind、PRJX.openSheet的类型相同 */
	private static final byte KIND_DFX = 1, KIND_GEX = 2, KIND_TSX = 3, KIND_DWX = 4;
	/**
	 * EXTS and PREFIXES are indexed by the kind constants; slot 0 is null because kindOf returns 0
	 * for a file it cannot handle.
	 */
	private static final String[] EXTS = {null, "dfx", "gex", "tsx", "dwx"};
	private static final String[] PREFIXES = {null, GCPrjx.PRE_NEWPGM, GCPrjx.PRE_NEWGEX,
			GCPrjx.PRE_NEWTSX, GCPrjx.PRE_NEWDWX};
	private static final String PROJECT_EXT = "prjx";
	/**
	 * tsx文件中可有的类：表网格、它的序表和记录、作为子集计算表达式的字典序列配置，以及记录中数据库和输入的值；别的类一律拒绝
	 */
	private static final ObjectInputFilter TSX_CLASSES = ObjectInputFilter.Config.createFilter(
			"com.valtavan.cellset.datamodel.TableCellSet;com.valtavan.dm.Sequence;com.valtavan.dm.Table;com.valtavan.dm.Record;"
			+ "com.valtavan.dm.DataStruct;com.valtavan.cellset.series.ISeriesConfig;com.valtavan.cellset.series.DictSeriesConfig*;"
			+ "java.lang.*;java.math.*;java.sql.Date;java.sql.Time;java.sql.Timestamp;java.util.Date;java.util.UUID;java.time.*;!*");

	private MessageManager mm = IdePrjxMessage.get();
	private String projectFile = null;
	/** 文件页中的各文件，次序同表格的行 */
	private ArrayList files = new ArrayList();
	private JTableEx table;

	/** 文件页中的一个文件 */
	private static class FileItem {
		/** 文件的全路径，未保存的新网格为它的标题 */
		String path;
		/** 打开的网格窗口，没打开时为null */
		IPrjxSheet sheet;
		boolean changed;
		/** 保存时使用的口令，没有时为null */
		String password;
		/** 新建后还没有保存过 */
		boolean isNew;
		/** 是否属于工程 */
		boolean inProject;

		FileItem(String path) {
			this.path = path;
		}
	}

	public JTableFile() {
		table = new JTableEx(new String[] {mm.getMessage("jtablefile.name"), mm.getMessage("jtablefile.path")}) {
			private static final long serialVersionUID = 1L;

			public boolean isCellEditable(int row, int column) {
				return false;
			}

			public void doubleClicked(int xpos, int ypos, int row, int col, MouseEvent e) {
				// A row index maps straight into files because refreshTable adds one row per item
				// in list order.
				if (row >= 0) open(((FileItem) files.get(row)).path);
			}
		};
		table.setStatic(true);
		getViewport().add(table);
	}

	/**
	 * The kind comes from the text after the last dot, in lower case, and is 0 when there is no
	 * dot, the extension is not one of the four or it is not in GVPrjx.fileExtNames; for example
	 * "Report.DFX" gives KIND_DFX only if "dfx" is enabled.
	 */
	private static byte kindOf(String fileName) {
		int dot = fileName.lastIndexOf('.');
		if (dot < 0) return 0;
		String ext = fileName.substring(dot + 1).toLowerCase();
		for (byte k = KIND_DFX; k <= KIND_DWX; k++) {
			if (EXTS[k].equals(ext)) return GVPrjx.fileExtNames.containsSection(ext) ? k : 0;
		}
		return 0;
	}

	/**
	 * 按扩展名读入网格文件：dfx为CellSet，gex为CalcCellSet，tsx为TableCellSet，dwx为DataList
	 * @throws Exception 扩展名不能打开或文件读不出时
	 */
	public static Object readCellSet(String fileName) throws Exception {
		return readCellSet(fileName, null);
	}

	private static Object readCellSet(String fileName, String password) throws Exception {
		switch (kindOf(fileName)) {
		case KIND_DFX:
			return password == null ? CellSetUtil.readCellSet(fileName) : CellSetUtil.readCellSet(fileName, password);
		case KIND_GEX:
			return CellSetUtil.readCalcCellSet(fileName);
		case KIND_TSX: {
			FileInputStream fin = new FileInputStream(fileName);
			ObjectInputStream in = null;
			try {
				in = new ObjectInputStream(new BufferedInputStream(fin));
				// The filter has to be set before the first read; ObjectInputStream refuses to
				// change it afterwards.
				in.setObjectInputFilter(TSX_CLASSES);
				return in.readObject();
			} finally {
				// Closing the object stream also closes the file stream; if the object stream
				// could not be built, the file stream is closed directly.
				if (in != null) in.close();
				else fin.close();
			}
		}
		case KIND_DWX:
			return CellSetUtil.readDataList(fileName);
		}
		throw new IllegalArgumentException(IdePrjxMessage.get().getMessage("jtablefile.badext", fileName));
	}

	private static void writeCellSet(FileItem item) throws Exception {
		Object cs = item.sheet.getCellSet();
		switch (kindOf(item.path)) {
		case KIND_DFX:
			// A password is used only for dfx files and only when passwords are enabled; otherwise
			// the grid is written in normal mode.
			if (item.password != null && GMPrjx.isPasswordEnabled()) {
				CellSetUtil.writeCellSet(item.path, (CellSet) cs, item.password);
			} else {
				CellSetUtil.writeCellSet(item.path, (CellSet) cs, CellSetUtil.Mode_Normal);
			}
			break;
		case KIND_GEX:
			CellSetUtil.writeCalcCellSet(item.path, (CalcCellSet) cs);
			break;
		case KIND_TSX: {
			ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(item.path)));
			try {
				out.writeObject(cs);
			} finally {
				out.close();
			}
			break;
		}
		case KIND_DWX:
			CellSetUtil.writeDataList(item.path, (DataList) cs);
			break;
		}
	}

	private FileItem find(String path) {
		for (int i = 0; i < files.size(); i++) {
			FileItem item = (FileItem) files.get(i);
			// Paths are compared as exact strings, so two spellings of the same file count as
			// different items.
			if (item.path.equals(path)) return item;
		}
		return null;
	}

	private FileItem find(IPrjxSheet sheet) {
		for (int i = 0; i < files.size(); i++) {
			FileItem item = (FileItem) files.get(i);
			// A null sheet matches nothing, so closed items with a null sheet are never returned.
			if (sheet != null && item.sheet == sheet) return item;
		}
		return null;
	}

	private void refreshTable() {
		table.removeAllRows();
		for (int i = 0; i < files.size(); i++) {
			FileItem item = (FileItem) files.get(i);
			// Unsaved new grids show an empty path column, since their path is only a caption.
			table.addRow(new Object[] {new File(item.path).getName(), item.isNew ? "" : item.path});
		}
		refreshMenu();
	}

	private static PRJX frame() {
		return (PRJX) GV.appFrame;
	}

	/**
	 * 新建网格：选择种类后打开一个空网格，保存时再选文件名
	 * @return 取消或打开失败时返回false
	 */
	public boolean newGrid() {
		DialogNewCellSet dlg = new DialogNewCellSet();
		dlg.show();
		if (dlg.getOption() != JOptionPane.OK_OPTION) return false;
		byte kind = dlg.getKind();
		// A kind whose extension the current version does not allow creates nothing.
		if (!GVPrjx.fileExtNames.containsSection(EXTS[kind])) return false;
		int n = 1;
		while (find(PREFIXES[kind] + n + "." + EXTS[kind]) != null) n++;
		String caption = PREFIXES[kind] + n + "." + EXTS[kind];
		Object cs;
		switch (kind) {
		case KIND_GEX:
			cs = new CalcCellSet(ConfigOptions.iRowCount.intValue(), ConfigOptions.iColCount.intValue());
			break;
		case KIND_TSX:
			// The wizard asks where the table comes from; cancelling it creates nothing.
			try {
				cs = GMTsx.newTableCellSet();
			} catch (Throwable x) {
				GM.showException(x);
				return false;
			}
			if (cs == null) return false;
			break;
		case KIND_DWX:
			// The series dialog says where the records come from; cancelling it creates nothing.
			cs = GMDwx.newDataList();
			if (cs == null) return false;
			break;
		default:
			cs = new PgmCellSet(ConfigOptions.iRowCount.intValue(), ConfigOptions.iColCount.intValue());
		}
		// If the frame does not open the sheet, no item is added.
		JInternalFrame sheet = frame().openSheet(caption, cs, kind);
		if (sheet == null) return false;
		FileItem item = new FileItem(caption);
		item.isNew = true;
		item.sheet = (IPrjxSheet) sheet;
		files.add(item);
		refreshTable();
		return true;
	}

	/**
	 * 选择文件打开
	 */
	public boolean open() {
		File f = GM.dialogSelectFile(GVPrjx.fileExtNames.toSectionString());
		return f != null && open(f.getAbsolutePath());
	}

	/**
	 * 打开网格文件，已打开的激活它的窗口；加密的程序网格先要口令
	 * @return 打开了新窗口时返回true
	 */
	public boolean open(String fileName) {
		FileItem item = find(fileName);
		// An already open file is only brought forward, and false tells the caller no new window
		// was made.
		if (item != null && item.sheet != null) {
			frame().showSheet((JInternalFrame) item.sheet);
			return false;
		}
		try {
			String password = null;
			// Only encrypted dfx files ask for a password; cancelling the prompt opens nothing.
			if (kindOf(fileName) == KIND_DFX && CellSetUtil.isEncrypted(fileName)) {
				password = JOptionPane.showInputDialog(GV.appFrame, mm.getMessage("jtablefile.password", fileName));
				if (password == null) return false;
			}
			Object cs = readCellSet(fileName, password);
			JInternalFrame sheet = frame().openSheet(fileName, cs, kindOf(fileName));
			if (sheet == null) return false;
			// An item already listed with no sheet, such as one from the project, is reused so it
			// keeps its inProject flag.
			if (item == null) {
				item = new FileItem(fileName);
				files.add(item);
			}
			item.sheet = (IPrjxSheet) sheet;
			item.password = password;
			item.changed = false;
			GV.lastDirectory = new File(fileName).getParent();
			GV.appMenu.refreshRecentFile(fileName);
			refreshTable();
			return true;
		} catch (Throwable x) {
			GM.showException(x);
			return false;
		}
	}

	/**
	 * 重新从文件读入当前网格，放弃修改
	 */
	public void reopen() {
		FileItem item = find(GVPrjx.appSheet);
		if (item == null || item.isNew) return;
		if (item.changed && JOptionPane.showConfirmDialog(GV.appFrame,
				mm.getMessage("jtablefile.reopen", item.path), mm.getMessage("public.prompt"),
				JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) return;
		String path = item.path;
		// Clearing the flag first means disposeSheet, which asks only when changed is set, will
		// not offer to save the edits being discarded.
		item.changed = false;
		if (!GV.appFrame.closeSheet(item.sheet)) return;
		open(path);
	}

	/**
	 * 保存当前网格，新网格先选文件名
	 */
	public boolean save() {
		FileItem item = find(GVPrjx.appSheet);
		if (item == null) return false;
		// A grid that was never saved has no file name yet, so saving turns into save-as.
		if (item.isNew) return saveAs();
		return save(item);
	}

	private boolean save(FileItem item) {
		try {
			// The file is written before the sheet is told and the flag cleared, so a failed write
			// leaves the grid marked as changed.
			writeCellSet(item);
			item.sheet.save();
			setDataChanged(item.sheet, false);
			return true;
		} catch (Throwable x) {
			GM.showException(x);
			return false;
		}
	}

	/**
	 * 当前网格另存为新文件
	 */
	public boolean saveAs() {
		FileItem item = find(GVPrjx.appSheet);
		if (item == null) return false;
		String ext = EXTS[kindOf(item.path)];
		File f = GM.dialogSelectFile(ext, GV.lastDirectory, mm.getMessage("jtablefile.saveas"),
				new File(item.path).getName());
		if (f == null) return false;
		// The old path and new flag are kept so that a failed save restores the item exactly; a
		// new grid whose first save fails stays new under its caption.
		String old = item.path;
		boolean wasNew = item.isNew;
		item.path = f.getAbsolutePath();
		item.isNew = false;
		if (!save(item)) {
			item.path = old;
			item.isNew = wasNew;
			return false;
		}
		// A file saved while a project is open belongs to it, as saveProject records it.
		if (projectFile != null) item.inProject = true;
		item.sheet.changeFileName(item.path);
		item.sheet.saveAs();
		GV.appMenu.refreshRecentFile(item.path);
		refreshTable();
		return true;
	}

	/**
	 * 保存所有修改过的网格
	 * @return 有一个没保存时返回false
	 */
	public boolean saveAll() {
		boolean ok = true;
		for (int i = 0; i < files.size(); i++) {
			FileItem item = (FileItem) files.get(i);
			// Only open sheets with changes are saved; closed items never count as changed here.
			if (item.sheet == null || !item.changed) continue;
			if (item.isNew) {
				// saveAs works on GVPrjx.appSheet rather than on a given item, so the new grid's
				// sheet is shown first.
				frame().showSheet((JInternalFrame) item.sheet);
				// The bitwise and keeps going after a failure, so every grid is tried and one
				// failure makes the result false.
				ok &= saveAs();
			} else {
				ok &= save(item);
			}
		}
		return ok;
	}

	/**
	 * 当前的程序网格保存为只能执行的文件
	 */
	public boolean saveExe() {
		FileItem item = find(GVPrjx.appSheet);
		if (item == null || kindOf(item.path) != KIND_DFX) return false;
		File f = GM.dialogSelectFile(EXTS[KIND_DFX], GV.lastDirectory, mm.getMessage("jtablefile.saveexe"), null);
		if (f == null) return false;
		try {
			// The execute-mode copy goes to the chosen file only; the item's own path, password
			// and changed flag stay as they were.
			CellSetUtil.writeCellSet(f.getAbsolutePath(), (CellSet) item.sheet.getCellSet(), CellSetUtil.Mode_Execute);
			return true;
		} catch (Throwable x) {
			GM.showException(x);
			return false;
		}
	}

	/**
	 * 删除当前网格的文件：确认后关闭窗口，删除文件，并从工程中去掉
	 */
	public boolean remove() {
		FileItem item = find(GVPrjx.appSheet);
		if (item == null) return false;
		if (JOptionPane.showConfirmDialog(GV.appFrame, mm.getMessage("jtablefile.delete", item.path),
				mm.getMessage("public.prompt"), JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) return false;
		// The flag is cleared so closing the sheet does not offer to save a file that is about to
		// be deleted.
		item.changed = false;
		if (!GV.appFrame.closeSheet(item.sheet)) return false;
		files.remove(item);
		// A new grid has no file on disk, so only saved grids have their file deleted.
		if (!item.isNew) new File(item.path).delete();
		// The item has already left files, so the rewritten project file no longer lists it.
		if (item.inProject) saveProject();
		refreshTable();
		return true;
	}

	public boolean isSheetChanged(IPrjxSheet sheet) {
		FileItem item = find(sheet);
		return item != null && item.changed;
	}

	public void setDataChanged(IPrjxSheet sheet, boolean changed) {
		FileItem item = find(sheet);
		if (item == null) return;
		item.changed = changed;
		refreshMenu();
	}

	public String getSheetPassword(IPrjxSheet sheet) {
		FileItem item = find(sheet);
		return item == null ? null : item.password;
	}

	/**
	 * 设置网格保存时的口令，空串去掉口令；网格因此算作修改过
	 */
	public void setSheetPassword(IPrjxSheet sheet, String password) {
		FileItem item = find(sheet);
		if (item == null) return;
		// A password that StringUtils.isValidString rejects is stored as null, and writeCellSet
		// then saves the dfx without one.
		item.password = StringUtils.isValidString(password) ? password : null;
		setDataChanged(sheet, true);
	}

	/**
	 * 网格窗口关闭时调用：改过的先问是否保存(窗口总要关闭)；不属于工程的文件从文件页去掉
	 */
	public void disposeSheet(IPrjxSheet sheet) {
		FileItem item = find(sheet);
		if (item == null) return;
		// The window closes whatever is answered here; a yes saves first, through saveAs for a new
		// grid.
		if (item.changed && JOptionPane.showConfirmDialog(GV.appFrame, mm.getMessage("jtablefile.savechanged", item.path),
				mm.getMessage("public.prompt"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			frame().showSheet((JInternalFrame) sheet);
			if (item.isNew) saveAs();
			else save(item);
		}
		item.sheet = null;
		item.changed = false;
		// Project files stay listed with a null sheet so they can be reopened by double-click;
		// other files leave the list.
		if (!item.inProject) files.remove(item);
		refreshTable();
	}

	/**
	 * 退出前询问是否保存修改过的网格，并保存工程
	 * @return 用户取消时返回false
	 */
	public boolean exit() {
		for (int i = 0; i < files.size(); i++) {
			FileItem item = (FileItem) files.get(i);
			if (item.sheet == null || !item.changed) continue;
			frame().showSheet((JInternalFrame) item.sheet);
			int option = JOptionPane.showConfirmDialog(GV.appFrame, mm.getMessage("jtablefile.savechanged", item.path),
					mm.getMessage("public.prompt"), JOptionPane.YES_NO_CANCEL_OPTION);
			// Cancel or closing the dialog stops the exit at once, leaving later grids unasked.
			if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION) return false;
			// A failed or cancelled save also stops the exit, so unsaved work is not lost
			// silently.
			if (option == JOptionPane.YES_OPTION && !(item.isNew ? saveAs() : save(item))) return false;
			// The flag is cleared after the answer so the grid is not asked about again when it is
			// closed.
			item.changed = false;
		}
		if (projectFile != null) saveProject();
		return true;
	}

	// ---------------- 工程 ----------------

	/**
	 * 工程名：工程文件名去掉新建工程时加上的扩展名
	 */
	public String getProjectName() {
		String name = projectFile == null ? null : new File(projectFile).getName();
		// Only the project extension is stripped; "sales.prjx" gives "sales", while "sales.txt" is
		// returned unchanged.
		return name != null && name.endsWith("." + PROJECT_EXT) ? name.substring(0, name.length() - PROJECT_EXT.length() - 1) : name;
	}

	/**
	 * 新建工程：选择名字和目录，先关闭当前工程
	 */
	public void newProject() {
		DialogNewProject dlg = new DialogNewProject();
		dlg.show();
		// The new project is started only if the current one closes; a refused close leaves
		// everything as it was.
		if (dlg.getOption() != JOptionPane.OK_OPTION || !closeProject()) return;
		projectFile = new File(dlg.getPath()).getAbsolutePath();
		// saveProject records every saved grid still listed, so open grids outside the old project
		// join the new one.
		saveProject();
		GVPrjx.tabGlobal.setPrjxName(new File(projectFile).getName());
		((PrjxAppMenu) GV.appMenu).refreshRecentProject(projectFile);
		refreshTable();
	}

	public boolean openProject() {
		File f = GM.dialogSelectFile(PROJECT_EXT);
		return f != null && openProject(f.getAbsolutePath());
	}

	/**
	 * 打开工程，文件页列出其中的文件，双击打开
	 */
	public boolean openProject(String fileName) {
		try {
			// The list is read before the current project is closed, so an unreadable file leaves
			// the open project untouched.
			List lines = Files.readAllLines(new File(fileName).toPath(), StandardCharsets.UTF_8);
			if (!closeProject()) return false;
			File dir = new File(fileName).getAbsoluteFile().getParentFile();
			for (int i = 0; i < lines.size(); i++) {
				String line = ((String) lines.get(i)).trim();
				if (line.length() == 0) continue;
				File f = new File(line);
				// Relative lines are resolved against the project's directory; for a project in
				// /w, the line "a/b.dfx" becomes /w/a/b.dfx, and blank lines are skipped.
				String path = (f.isAbsolute() ? f : new File(dir, line)).getPath();
				// A path already listed, such as an open grid, is marked as part of the project
				// instead of being added twice.
				FileItem item = find(path);
				if (item == null) {
					item = new FileItem(path);
					files.add(item);
				}
				item.inProject = true;
			}
			projectFile = new File(fileName).getAbsolutePath();
			GVPrjx.tabGlobal.setPrjxName(new File(projectFile).getName());
			((PrjxAppMenu) GV.appMenu).refreshRecentProject(projectFile);
			refreshTable();
			return true;
		} catch (Throwable x) {
			GM.showException(x);
			return false;
		}
	}

	/**
	 * 写工程文件：工程中的文件及打开的已保存网格都记入工程
	 * @return 没有工程或写不出时返回false
	 */
	public boolean saveProject() {
		if (projectFile == null) return false;
		File dir = new File(projectFile).getParentFile();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < files.size(); i++) {
			FileItem item = (FileItem) files.get(i);
			// New grids have no file yet and are left out; every other item is marked as part of
			// the project as it is written.
			if (item.isNew) continue;
			item.inProject = true;
			String path = item.path;
			String base = dir.getPath() + File.separator;
			// Paths under the project's directory are written relative to it; for a project in /w,
			// /w/a/b.dfx is written as a/b.dfx and /x/c.gex stays absolute.
			if (path.startsWith(base)) path = path.substring(base.length());
			sb.append(path).append('\n');
		}
		try {
			Files.write(new File(projectFile).toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
			return true;
		} catch (Throwable x) {
			GM.showException(x);
			return false;
		}
	}

	/**
	 * 关闭工程：关闭其中打开的网格，文件页只留不属于工程的打开的网格
	 * @return 有网格拒绝关闭时返回false
	 */
	public boolean closeProject() {
		if (projectFile == null) return true;
		// The list is saved before closing, so grids saved during this session stay in the
		// project.
		saveProject();
		// A copy of the list is walked, so items removed while sheets close do not disturb the
		// loops.
		Object[] items = files.toArray();
		for (int i = 0; i < items.length; i++) {
			FileItem item = (FileItem) items[i];
			if (!item.inProject) continue;
			// If a sheet refuses to close, the project stays open and no item is removed, though
			// sheets closed before it stay closed.
			if (item.sheet != null && !GV.appFrame.closeSheet(item.sheet)) return false;
		}
		// Project items are removed only after every open project sheet has closed.
		for (int i = 0; i < items.length; i++) {
			FileItem item = (FileItem) items[i];
			if (item.inProject) files.remove(item);
		}
		projectFile = null;
		GVPrjx.tabGlobal.setPrjxName(null);
		refreshTable();
		return true;
	}

	// ---------------- 导入导出，作用于当前的计算网格 ----------------

	private CalcCellSet currentGex() {
		FileItem item = find(GVPrjx.appSheet);
		// Null unless the current sheet is a gex grid, which makes both exports do nothing for
		// other kinds.
		if (item == null || kindOf(item.path) != KIND_GEX) return null;
		return (CalcCellSet) item.sheet.getCellSet();
	}

	/**
	 * 文本文件导入为新的计算网格：每行一行，制表符分列，各格为表达式
	 * @param charsetStyle 2为UTF-8，其它为系统缺省字符集
	 */
	public boolean importText(byte charsetStyle) {
		File f = GM.dialogSelectFile("txt");
		if (f == null) return false;
		try {
			// Only a style of 2 reads UTF-8; any other value uses the platform's default charset.
			Charset cs = charsetStyle == 2 ? StandardCharsets.UTF_8 : Charset.defaultCharset();
			String text = new String(Files.readAllBytes(f.toPath()), cs);
			com.valtavan.common.Matrix m = GM.string2Matrix(text);
			CalcCellSet gex = new CalcCellSet(m.getRowSize(), m.getColSize());
			for (int r = 0; r < m.getRowSize(); r++) {
				for (int c = 0; c < m.getColSize(); c++) {
					Object v = m.get(r, c);
					// The matrix is 0-based and the grid 1-based, so matrix entry (0, 0) becomes
					// cell (1, 1); empty entries are left as blank cells.
					if (v != null) gex.getCell(r + 1, c + 1).setExpString((String) v);
				}
			}
			return openImported(f, gex);
		} catch (Throwable x) {
			GM.showException(x);
			return false;
		}
	}

	/**
	 * 当前计算网格导出为文本文件，制表符分列
	 * @param value 为true时导出计算后的值，否则导出表达式
	 */
	public boolean exportText(boolean value) {
		CalcCellSet gex = currentGex();
		if (gex == null) return false;
		File f = GM.dialogSelectFile("txt", GV.lastDirectory, mm.getMessage("jtablefile.export"), null);
		if (f == null) return false;
		StringBuffer sb = new StringBuffer();
		for (int r = 1; r <= gex.getRowCount(); r++) {
			for (int c = 1; c <= gex.getColCount(); c++) {
				// A tab goes before every column but the first, so empty or missing cells still
				// keep their column positions.
				if (c > 1) sb.append('\t');
				CalcNormalCell cell = gex.getCell(r, c);
				String s = cell == null ? null : value ? Variant.toExportString(cell.getValue()) : cell.getExpString();
				// Tabs and line feeds become spaces and carriage returns are dropped so each grid
				// row stays one line; "a\tb" is written as "a b".
				if (s != null) sb.append(s.replace('\t', ' ').replace("\r", "").replace('\n', ' '));
			}
			sb.append('\n');
		}
		try {
			// Export is always UTF-8, whatever charset an import used.
			Files.write(f.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
			return true;
		} catch (Throwable x) {
			GM.showException(x);
			return false;
		}
	}

	/**
	 * 电子表格文件的第一页导入为新的计算网格
	 */
	public boolean importExcel() {
		File f = GM.dialogSelectFile("xls");
		if (f == null) return false;
		try {
			ExcelImporter importer = new ExcelImporter(f.getAbsolutePath());
			// A workbook with no sheets opens nothing and shows no message.
			if (importer.getSheetCount() == 0) return false;
			return openImported(f, importer.getCalcCellSet(0));
		} catch (Throwable x) {
			GM.showException(x);
			return false;
		}
	}

	/**
	 * 当前计算网格导出为电子表格文件
	 */
	public boolean exportExcel() {
		CalcCellSet gex = currentGex();
		if (gex == null) return false;
		File f = GM.dialogSelectFile("xls", GV.lastDirectory, mm.getMessage("jtablefile.export"), null);
		if (f == null) return false;
		try {
			ExcelGex excel = new ExcelGex();
			excel.export(gex);
			excel.saveTo(f.getAbsolutePath());
			return true;
		} catch (Throwable x) {
			GM.showException(x);
			return false;
		}
	}

	// An imported grid opens as a new, unsaved gex sheet named after the source file.
	private boolean openImported(File source, CalcCellSet gex) {
		String name = source.getName();
		int dot = name.lastIndexOf('.');
		// The caption is the source name with its last extension swapped for gex, so "data.xls"
		// becomes "data.gex"; a name whose only dot is the first character keeps its whole name,
		// giving ".hidden.gex".
		String caption = (dot > 0 ? name.substring(0, dot) : name) + "." + EXTS[KIND_GEX];
		// A caption already in the list is replaced by one made from the new-grid prefix and the
		// current time in milliseconds.
		if (find(caption) != null) caption = GCPrjx.PRE_NEWGEX + System.currentTimeMillis() + "." + EXTS[KIND_GEX];
		JInternalFrame sheet = frame().openSheet(caption, gex, KIND_GEX);
		if (sheet == null) return false;
		FileItem item = new FileItem(caption);
		item.isNew = true;
		// The import is marked changed and new, so Save is enabled and leads to save-as.
		item.changed = true;
		item.sheet = (IPrjxSheet) sheet;
		files.add(item);
		refreshTable();
		return true;
	}

	/**
	 * 按当前网格和工程的状态启用文件、工程菜单项
	 */
	public void refreshMenu() {
		if (!(GV.appMenu instanceof PrjxAppMenu)) return;
		PrjxAppMenu menu = (PrjxAppMenu) GV.appMenu;
		FileItem item = find(GVPrjx.appSheet);
		boolean anyChanged = false;
		for (int i = 0; i < files.size(); i++) {
			FileItem f = (FileItem) files.get(i);
			// Only open sheets count toward Save All, matching what saveAll actually saves.
			anyChanged |= f.sheet != null && f.changed;
		}
		// Save is enabled for a new grid even without changes, since saving it picks its first
		// file name.
		menu.setMenuEnabled(GCPrjx.iFILE_SAVE, item != null && (item.changed || item.isNew));
		menu.setMenuEnabled(GCPrjx.iFILE_SAVEAS, item != null);
		menu.setMenuEnabled(GCPrjx.iFILE_SAVEALL, anyChanged);
		menu.setMenuEnabled(GCPrjx.iFILE_REOPEN, item != null && !item.isNew);
		menu.setMenuEnabled(GCPrjx.iFILE_DELETE, item != null);
		menu.setMenuEnabled(GCPrjx.iPROJECT_CLOSE, projectFile != null);
		// The toolbar Save button, unlike the menu item, needs an actual change, so it stays off
		// for an unchanged new grid.
		if (GVPrjx.appTool != null) GVPrjx.appTool.setButtonEnabled(GCPrjx.iFILE_SAVE, item != null && item.changed);
	}
}
