/*
 * Shows one grouped result in a DMEditor grid and tracks whether it needs saving. The
 * GroupModelConfig holds the source series together with the grouping, filter and sort settings.
 * Every change goes through refresh, which feeds the config to the GroupModel, puts the generated
 * cell set in the grid and updates the PanelGroupDefine summary. Commands arrive through
 * executeCmd from GMPMT and from the popup, and each path that alters the result sets changed,
 * which close checks before asking about saving. The owning PROMPT is found through the Swing
 * parent chain on activation and closing.
 */
package com.valtavan.ide.prompt;

import com.valtavan.cellset.INormalCell;
import com.valtavan.common.CellLocation;
import com.valtavan.dm.print.PageBuilder;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.control.CellRect;
import com.valtavan.ide.olap.dm.DMEditor;
import com.valtavan.ide.olap.dm.IDMEditorListener;
import com.valtavan.ide.olap.dm.base.IDMSheet;
import com.valtavan.ide.prompt.dialog.DialogGroupDefine;
import com.valtavan.olap.model.CellSetEx;
import com.valtavan.olap.model.ColCellEx;
import com.valtavan.olap.model.CubeCell;
import com.valtavan.olap.model.GroupModel;
import com.valtavan.olap.model.GroupModelConfig;
import com.valtavan.olap.model.GroupUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * 分组页：按分组定义把源序列分组汇总，结果在多维编辑器(DMEditor)中显示。
 * 双击分组格展开或收起它的下一层；分组定义、过滤、排序和显示格式改变后重新生成显示的格子，
 * 定义连同源数据可保存为分组文件(.paj)
 */
public class SheetGroup extends JInternalFrame implements IDMSheet, IDMEditorListener {
	private static final long serialVersionUID = 1L;

	private GroupModelConfig config;
	private GroupModel model;
	private DMEditor editor;
	private PanelGroupDefine panelDefine;
	private DialogGroupDefine dialogDefine;
	/** 分组文件，新建的为null */
	private String fileName;
	private boolean changed = false;

	/**
	 * @param title 页的标题，打开的文件为文件名
	 * @param config 分组定义，含源数据
	 * @param fileName 打开的分组文件，新建的为null
	 */
	public SheetGroup(String title, GroupModelConfig config, String fileName) throws Exception {
		super(title, true, true, true, true);
		this.config = config;
		this.fileName = fileName;
		// Expanding or collapsing a node in the model also counts as an unsaved change.
		model = new GroupModel(config) {
			public void dataChanged() {
				// Called when a group node is expanded or collapsed; the state is saved with the file.
				changed = true;
			}
		};
		model.setContext(config.getContext());
		// The model, the editor and each generated cell set all use the config's context, so
		// expressions are evaluated against the same parent context.
		editor = new DMEditor(config.getContext(), true);
		editor.addDMListener(this);
		// The grid shows results: no cell editor, and the column header follows the group header
		// of the rows scrolled to.
		editor.getComponent().setDisplayAnalyzeResult();
		panelDefine = new PanelGroupDefine(this);
		getContentPane().add(panelDefine, BorderLayout.NORTH);
		getContentPane().add(editor.getComponent(), BorderLayout.CENTER);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addInternalFrameListener(new InternalFrameAdapter() {
			// The frame holding the sheet, which is not GV.appFrame while another program's window is
			// active.
			public void internalFrameActivated(InternalFrameEvent e) {
				frame().sheetActivated(SheetGroup.this);
			}

			public void internalFrameClosing(InternalFrameEvent e) {
				frame().closeSheet(SheetGroup.this);
			}
		});
		// Runs the first grouping. Any error leaves the constructor, so openSheetGroup or
		// openSheetFile shows it and adds no sheet.
		refresh();
	}

	private PROMPT frame() {
		// Returns null when the sheet is not inside a PROMPT window.
		return (PROMPT) SwingUtilities.getAncestorOfClass(PROMPT.class, this);
	}

	public DMEditor getEditor() {
		return editor;
	}

	GroupModelConfig getConfig() {
		return config;
	}

	/**
	 * 按当前的分组定义重新生成显示的格子
	 */
	void refresh() throws Exception {
		model.setGroupModelConfig(config);
		CellSetEx cs = model.getDisplayCellSet();
		cs.setContext(config.getContext());
		editor.getComponent().setCellSet(cs);
		panelDefine.refresh();
	}

	private CellSetEx cellSet() {
		return editor.getComponent().dm;
	}

	private CubeCell cubeCell(int row, int col) {
		CellSetEx cs = cellSet();
		// Rows and columns are 1-based. A position outside the grid, an empty grid, or a cell that
		// is not a CubeCell all give null.
		if (cs == null || row < 1 || col < 1 || row > cs.getRowCount() || col > cs.getColCount()) return null;
		INormalCell nc = cs.getCell(row, col);
		return nc instanceof CubeCell ? (CubeCell) nc : null;
	}

	/**
	 * 当前格
	 */
	CubeCell activeCubeCell() {
		CellLocation cl = editor.getComponent().getActiveCell();
		return cl == null ? null : cubeCell(cl.getRow(), cl.getCol());
	}

	/**
	 * 选中区域中的第一个非空格
	 */
	CubeCell selectedCubeCell() {
		INormalCell nc = editor.getDisplayCell();
		return nc instanceof CubeCell ? (CubeCell) nc : null;
	}

	/**
	 * 选中区域的各格使用显示格式。格式记在格所用的模板中，同列的格共用，随分组文件保存
	 */
	void setFormat(Object format) {
		// Every cell in every selected rectangle gets the format, and a null format clears it. The
		// sheet is marked changed even when no CubeCell was hit.
		Vector rects = editor.getSelectedRects();
		for (int i = 0; rects != null && i < rects.size(); i++) {
			CellRect cr = (CellRect) rects.get(i);
			for (int r = cr.getBeginRow(); r <= cr.getEndRow(); r++) {
				for (int c = cr.getBeginCol(); c <= cr.getEndCol(); c++) {
					CubeCell cell = cubeCell(r, c);
					if (cell != null) cell.setFormat(format == null ? null : format.toString());
				}
			}
		}
		changed = true;
		editor.getComponent().repaint();
	}

	public void executeCmd(short cmd) throws Exception {
		// Numbers other than the eight sheet commands are ignored.
		switch (cmd) {
		case MenuGroup.iSAVE:
			save();
			break;
		case MenuGroup.iSAVEAS:
			saveAs();
			break;
		case MenuGroup.iGROUP_DEFINE:
			defineGroups();
			break;
		case MenuGroup.iFILTER:
			filter();
			break;
		case MenuGroup.iSORT:
			sortByActiveColumn();
			break;
		case MenuGroup.iFORMAT:
			// Formatting reuses the popup's listener and passes no event.
			new CellFormatListener(this).actionPerformed(null);
			break;
		case MenuGroup.iREFRESH:
			refresh();
			break;
		case MenuGroup.iPRINT:
			GMPMT.dialogPrint(new PageBuilder(config));
			break;
		}
	}

	/**
	 * 打开分组定义对话框，对话框中的每次修改立即重新分组
	 */
	void defineGroups() {
		// The dialog is reused while it is still displayable. After close disposes it, the next
		// call builds a new one bound to the current config.
		if (dialogDefine == null || !dialogDefine.isDisplayable()) {
			dialogDefine = new DialogGroupDefine() {
				private static final long serialVersionUID = 1L;

				// Each edit in the dialog regroups at once. Errors are shown for each edit, and
				// the dialog stays open.
				public void configChanged(GroupModelConfig groupModelConfig) {
					try {
						changed = true;
						refresh();
					} catch (Throwable x) {
						GM.showException(x);
					}
				}
			};
			dialogDefine.setGroupModelConfig(config);
			GM.centerWindow(dialogDefine);
		}
		dialogDefine.setVisible(true);
		dialogDefine.toFront();
	}

	/**
	 * 编辑过滤条件，确定后重新分组
	 */
	void filter() throws Exception {
		Vector cols = GMPMT.getPmtColNames(config.getOriginalSeries());
		Object exp = GMPMT.dialogRQExpFilter(config.getFilterExp(), config.getOriginalSeries(),
				(String[]) cols.toArray(new String[cols.size()]));
		// Boolean.FALSE leaves the filter and the result untouched. Any other result, null
		// included, is stored as the new filter.
		if (Boolean.FALSE.equals(exp)) return;
		config.setFilterExp(exp);
		changed = true;
		refresh();
	}

	/**
	 * 按当前格所在的列排序，该列已是第一排序列时反向
	 */
	void sortByActiveColumn() throws Exception {
		CellLocation cl = editor.getComponent().getActiveCell();
		CellSetEx cs = cellSet();
		// The active cell must lie in a grid column; otherwise the user is asked to pick one.
		if (cl == null || cs == null || cl.getCol() < 1 || cl.getCol() > cs.getColCount()) {
			JOptionPane.showMessageDialog(GV.appFrame, "请选择要排序的列。");
			return;
		}
		ColCellEx cc = cs.getColCell(cl.getCol());
		// Function columns and columns without a header cell are skipped silently.
		if (cc == null || GroupModelConfig.COL_FUNCTIONS.equals(cc.getCategoryName())) return;
		config.addSortColumn(cc.getCategoryName());
		changed = true;
		refresh();
	}

	/**
	 * 保存到打开的文件，新建的先选文件名
	 */
	public boolean save() {
		// A sheet without a file goes through saveAs, which the user may cancel.
		if (fileName == null) return saveAs();
		return saveTo(fileName);
	}

	public boolean saveAs() {
		File f = GM.dialogSelectFile("paj", GV.lastDirectory, "另存为", fileName == null ? getTitle() + ".paj" : new File(fileName).getName());
		if (f == null) return false;
		String path = f.getAbsolutePath();
		// Example: choosing report gives report.paj, while Report.PAJ is kept as typed, because
		// the check ignores case.
		if (!path.toLowerCase().endsWith(".paj")) path += ".paj";
		// The title and live menu entry change only after a successful write. The new path title
		// also lets openSheetFile find this sheet.
		if (!saveTo(path)) return false;
		GV.appMenu.removeLiveMenu(getTitle());
		fileName = path;
		setTitle(path);
		GV.appMenu.addLiveMenu(path);
		return true;
	}

	private boolean saveTo(String path) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path));
			try {
				config.write(out);
			} finally {
				out.close();
			}
			// changed is cleared only after a successful write, so a failed save still triggers
			// the prompt on close.
			changed = false;
			return true;
		} catch (Throwable x) {
			GM.showException(x);
			return false;
		}
	}

	/**
	 * 关闭页，有修改时先询问是否保存
	 * @return 取消时返回false
	 */
	boolean close() {
		if (changed) {
			int option = JOptionPane.showConfirmDialog(GV.appFrame, "是否保存对" + getTitle() + "的修改？",
					"分组分析", JOptionPane.YES_NO_CANCEL_OPTION);
			// Closing the prompt window counts as cancel. Yes followed by a failed or cancelled
			// save also keeps the sheet open, while No discards the changes.
			if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION) return false;
			if (option == JOptionPane.YES_OPTION && !save()) return false;
		}
		// The grouping dialog goes with the sheet, so no dialog stays bound to the closed sheet.
		if (dialogDefine != null) dialogDefine.dispose();
		dispose();
		return true;
	}

	public void selectStateChanged(byte selectState, boolean keyEvent) {
		// A select state of -1 disables sort and format. Nothing happens when the current menu is
		// not a MenuGroup.
		if (GV.appMenu instanceof MenuGroup) ((MenuGroup) GV.appMenu).setSelectionEnabled(selectState != -1);
	}

	/**
	 * 右键菜单：分组定义、过滤、排序、显示格式和刷新
	 */
	public void rightClicked(Component invoker, int x, int y) {
		JPopupMenu pm = new JPopupMenu();
		pm.add(popupItem("分组定义...", MenuGroup.iGROUP_DEFINE));
		pm.add(popupItem("过滤...", MenuGroup.iFILTER));
		pm.add(popupItem("按当前列排序", MenuGroup.iSORT));
		JMenuItem format = new JMenuItem("显示格式...");
		format.addActionListener(new CellFormatListener(this));
		pm.add(format);
		pm.addSeparator();
		pm.add(popupItem("刷新", MenuGroup.iREFRESH));
		pm.show(invoker, x, y);
	}

	/**
	 * Popup items call executeCmd on this sheet directly, bypassing GMPMT, so they act on the
	 * sheet that was right-clicked.
	 */
	private JMenuItem popupItem(String text, final short cmd) {
		JMenuItem item = new JMenuItem(text);
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					executeCmd(cmd);
				} catch (Throwable x) {
					GM.showException(x);
				}
			}
		});
		return item;
	}

	/**
	 * 双击分组格展开或收起它的下一层
	 */
	public void doubleClicked(int row, int col) {
		try {
			// When setCellExpanded returns null, the grid keeps its current cells.
			CellSetEx cs = GroupUtils.setCellExpanded(model, row, col);
			if (cs != null) editor.getComponent().setCellSet(cs);
		} catch (Throwable x) {
			GM.showException(x);
		}
	}

	/**
	 * Commands run inside the editor mark the sheet as changed.
	 */
	public void commandExecuted() {
		changed = true;
	}
}
