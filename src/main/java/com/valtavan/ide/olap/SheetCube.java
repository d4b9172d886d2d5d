/*
 * Internal frame that shows one analysis. It holds a BaseConfig, a CubeModel that computes the
 * display cell set, and a DMEditor that shows it, all sharing a context prepared by GMOLAP. reCalc
 * rebuilds the axis bar from the config and recomputes. Axis changes, expand or collapse, and zoom
 * edit the config or model and then refresh the display. Commands arrive through executeCmd from
 * the menus, the toolbar and the popup, and the changed flag decides whether close asks to save.
 */
package com.valtavan.ide.olap;

import com.valtavan.cellset.INormalCell;
import com.valtavan.common.CellLocation;
import com.valtavan.dm.Context;
import com.valtavan.dm.print.PageBuilder;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.control.CellRect;
import com.valtavan.ide.olap.dialog.DialogMatrixDefine;
import com.valtavan.ide.olap.dm.DMEditor;
import com.valtavan.ide.olap.dm.IDMEditorListener;
import com.valtavan.ide.olap.dm.base.IDMSheet;
import com.valtavan.olap.model.BaseConfig;
import com.valtavan.olap.model.CellSetEx;
import com.valtavan.olap.model.CubeCell;
import com.valtavan.olap.model.CubeModel;
import com.valtavan.olap.model.CubeUtils;
import com.valtavan.olap.model.DimensionDefine;
import com.valtavan.olap.model.ExcelOLAP;
import com.valtavan.olap.model.GroupUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * 多维分析页：按分析定义(BaseConfig)从矩阵组计算交叉表，结果在多维编辑器(DMEditor)中显示。
 * 页顶的维度条中为参与分析的各维选择放在行上、列上或不放；双击维节点的格展开或折叠它的下一层；
 * 分析矩阵改变后重算，定义可保存为分析文件(.maj)
 */
public class SheetCube extends JInternalFrame implements IDMSheet, IDMEditorListener {
	private static final long serialVersionUID = 1L;

	private BaseConfig config;
	private CubeModel model;
	private DMEditor editor;
	private Context ctx;
	/** 分析文件，新建的为null */
	private String fileName;
	private boolean changed = false;
	/** 维度条：各维放在行上(纵向)、列上(横向)还是不放 */
	private JPanel axisPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
	/**
	 * The combo index is the axis code used by setAxis: 0 none, 1 rows, 2 columns.
	 */
	private static final String[] AXES = {"不放", "行", "列"};

	/**
	 * @param title 页的标题，打开的文件为文件名
	 * @param config 分析定义
	 * @param fileName 打开的分析文件，新建的为null
	 */
	public SheetCube(String title, BaseConfig config, String fileName) throws Exception {
		// The frame is resizable, closable, maximizable and iconifiable.
		super(title, true, true, true, true);
		this.config = config;
		this.fileName = fileName;
		ctx = GMOLAP.prepareParentContext();
		// Any data change reported by the model marks the sheet as changed.
		model = new CubeModel() {
			public void dataChanged() {
				changed = true;
			}
		};
		model.setContext(ctx);
		editor = new DMEditor(ctx, true);
		editor.addDMListener(this);
		getContentPane().add(axisPanel, BorderLayout.NORTH);
		getContentPane().add(editor.getComponent(), BorderLayout.CENTER);
		// Closing goes through closeSheet, so the host frame updates its menus and globals and the
		// save prompt can cancel.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addInternalFrameListener(new InternalFrameAdapter() {
			public void internalFrameActivated(InternalFrameEvent e) {
				// Acts only when the host frame is an OLAP.
				if (GV.appFrame instanceof OLAP) ((OLAP) GV.appFrame).sheetActivated(SheetCube.this);
			}

			public void internalFrameClosing(InternalFrameEvent e) {
				GV.appFrame.closeSheet(SheetCube.this);
			}
		});
		// The flag is set after the first computation, overriding whatever that computation did to
		// it. A sheet read from a file starts unchanged; a new sheet starts changed, so closing it
		// prompts to save.
		reCalc();
		changed = fileName == null;
	}

	public DMEditor getEditor() {
		return editor;
	}

	public BaseConfig getConfig() {
		return config;
	}

	/**
	 * 换用新的分析定义，随后调用reCalc计算
	 */
	public void setConfig(BaseConfig config) {
		// Only stores the config; the caller must call reCalc for it to take effect.
		this.config = config;
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
	}

	/**
	 * 按分析定义重新计算交叉表并显示
	 */
	public void reCalc() {
		// The axis bar is rebuilt even if the computation then fails.
		refreshAxes();
		try {
			model.setConfig(config);
			show(model.getDisplayCellSet());
		} catch (Throwable x) {
			GM.showException(x);
		}
	}

	/**
	 * 按分析定义重建维度条
	 */
	private void refreshAxes() {
		axisPanel.removeAll();
		DimensionDefine[] dds = config.getDimensionDefine();
		// A null dimension array leaves the bar empty, and unused dimensions get no combo.
		for (int i = 0; dds != null && i < dds.length; i++) {
			final DimensionDefine dd = dds[i];
			if (!dd.isUsed()) continue;
			final JComboBox axis = new JComboBox(AXES);
			// Rows win when both indexes are set. For example, V=2, H=0 selects 1 (rows); V=0, H=1
			// selects 2 (columns); both 0 selects 0.
			axis.setSelectedIndex(dd.getVAnalyzeIndex() > 0 ? 1 : (dd.getHAnalyzeIndex() > 0 ? 2 : 0));
			axis.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// A selection here recomputes, which rebuilds the whole bar with new combos.
					setAxis(dd, axis.getSelectedIndex());
				}
			});
			axisPanel.add(new JLabel(dd.getColName()));
			axisPanel.add(axis);
		}
		axisPanel.revalidate();
	}

	/**
	 * 把维放到行上(1)、列上(2)或不放(0)，放上的排在该方向的最后，然后重算
	 */
	void setAxis(DimensionDefine dd, int axis) {
		// The dimension is first taken off both axes. adjustAnalyzeIndex receives its old index
		// and the axis (true for rows) before that index is zeroed.
		if (dd.getVAnalyzeIndex() > 0) {
			CubeUtils.adjustAnalyzeIndex(config, dd.getVAnalyzeIndex(), true);
			dd.setVAnalyzeIndex((byte) 0);
		}
		if (dd.getHAnalyzeIndex() > 0) {
			CubeUtils.adjustAnalyzeIndex(config, dd.getHAnalyzeIndex(), false);
			dd.setHAnalyzeIndex((byte) 0);
		}
		if (axis != 0) {
			// The new position is one past the highest index on the target axis. For example, if
			// rows already use 1 and 2, last becomes 2 and the dimension gets 3; an empty axis
			// gives 1.
			byte last = 0;
			DimensionDefine[] dds = config.getDimensionDefine();
			for (int i = 0; i < dds.length; i++) {
				last = (byte) Math.max(last, axis == 1 ? dds[i].getVAnalyzeIndex() : dds[i].getHAnalyzeIndex());
			}
			if (axis == 1) dd.setVAnalyzeIndex((byte) (last + 1));
			else dd.setHAnalyzeIndex((byte) (last + 1));
		}
		changed = true;
		reCalc();
	}

	private void show(CellSetEx cs) {
		// Each cell set gets this sheet's context before it is displayed.
		cs.setContext(ctx);
		editor.getComponent().setCellSet(cs);
	}

	private CubeCell cubeCell(int row, int col) {
		CellSetEx cs = editor.getComponent().dm;
		// Rows and columns are 1-based. Positions outside the cell set, or cells that are not
		// CubeCells, give null.
		if (cs == null || row < 1 || col < 1 || row > cs.getRowCount() || col > cs.getColCount()) return null;
		INormalCell nc = cs.getCell(row, col);
		return nc instanceof CubeCell ? (CubeCell) nc : null;
	}

	/**
	 * 当前格，没有时为选中区域中的第一个非空格
	 */
	public CubeCell getSelectedCell() {
		CellLocation cl = editor.getComponent().getActiveCell();
		// With no active cube cell, the editor's display cell is used instead.
		CubeCell cell = cl == null ? null : cubeCell(cl.getRow(), cl.getCol());
		if (cell != null) return cell;
		INormalCell nc = editor.getDisplayCell();
		return nc instanceof CubeCell ? (CubeCell) nc : null;
	}

	/**
	 * 选中区域的各格使用缩放比例，比例记在格所用的模板中，随分析文件保存
	 * @param zoom 比例(Float)
	 */
	public void setZoom(Object zoom) {
		// The argument must be a Number, or the cast throws.
		float z = ((Number) zoom).floatValue();
		Vector rects = editor.getSelectedRects();
		// A null or empty selection changes no cell, but the sheet is still marked changed and
		// repainted.
		for (int i = 0; rects != null && i < rects.size(); i++) {
			CellRect cr = (CellRect) rects.get(i);
			for (int r = cr.getBeginRow(); r <= cr.getEndRow(); r++) {
				for (int c = cr.getBeginCol(); c <= cr.getEndCol(); c++) {
					CubeCell cell = cubeCell(r, c);
					if (cell != null) cell.setZoom(z);
				}
			}
		}
		changed = true;
		editor.getComponent().repaint();
	}

	public void executeCmd(short cmd) throws Exception {
		// Command numbers not listed here are ignored.
		switch (cmd) {
		case MenuCube.iSAVE:
			save();
			break;
		case MenuCube.iSAVEAS:
			saveAs();
			break;
		case GCOLAP.iPRINT:
			GMOLAP.dialogPrint(new PageBuilder(config));
			break;
		case GCOLAP.iEXPORT_EXCEL:
			exportExcel();
			break;
		case GCOLAP.iANALYZE_MATRIX:
			DialogMatrixDefine dmd = new DialogMatrixDefine(config);
			dmd.setSheetCube(this);
			dmd.show();
			break;
		case MenuCube.iZOOM:
			// Reuses the zoom action, passing a null event.
			new SheetCubeZoomListener(this).actionPerformed(null);
			break;
		case MenuCube.iEXPAND:
			CellLocation cl = editor.getComponent().getActiveCell();
			// Expand acts on the active cell only, by the same path as a double click.
			if (cl != null) doubleClicked(cl.getRow(), cl.getCol());
			break;
		case MenuCube.iRECALC:
			reCalc();
			break;
		}
	}

	private void exportExcel() throws Exception {
		File f = GM.dialogSelectFile("xls", GV.lastDirectory, "导出Excel", getName(getTitle()) + ".xls");
		if (f == null) return;
		FileOutputStream out = new FileOutputStream(f);
		try {
			// Exports the cell set currently displayed.
			new ExcelOLAP(editor.getComponent().dm).saveTo(out);
		} finally {
			out.close();
		}
	}

	private static String getName(String title) {
		String name = new File(title).getName();
		// new File drops any directories. For example, sales.maj gives sales, but SALES.MAJ is
		// kept whole because this check is case-sensitive.
		return name.endsWith(".maj") ? name.substring(0, name.length() - 4) : name;
	}

	/**
	 * 保存到打开的文件，新建的先选文件名
	 */
	public boolean save() {
		// New sheets have no file yet, so they go through saveAs.
		if (fileName == null) return saveAs();
		return saveTo(fileName);
	}

	public boolean saveAs() {
		File f = GM.dialogSelectFile(GCOLAP.FILE_CUB, GV.lastDirectory, "另存为", getName(getTitle()) + ".maj");
		if (f == null) return false;
		String path = f.getAbsolutePath();
		// .maj is appended when missing, checked ignoring case. For example, report becomes
		// report.maj, and Report.MAJ is kept as is.
		if (!path.toLowerCase().endsWith(".maj")) path += ".maj";
		if (!saveTo(path)) return false;
		// The window menu entry is keyed by title, so the old title is removed before renaming and
		// the new one is added after.
		GV.appMenu.removeLiveMenu(getTitle());
		fileName = path;
		setTitle(path);
		GV.appMenu.addLiveMenu(path);
		GV.appMenu.refreshRecentFile(path);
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
			// Cleared only after the write finishes. On failure the error is shown and the flag
			// stays set.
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
			String msg = com.valtavan.ide.olap.resources.IdeAnalyzeMessage.get().getMessage("sheet.saveprompt", getTitle());
			int option = JOptionPane.showConfirmDialog(GV.appFrame, msg, getTitle(), JOptionPane.YES_NO_CANCEL_OPTION);
			// Cancel or closing the dialog keeps the sheet open, and so does a failed or cancelled
			// save; No discards the changes.
			if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION) return false;
			if (option == JOptionPane.YES_OPTION && !save()) return false;
		}
		dispose();
		return true;
	}

	public void selectStateChanged(byte selectState, boolean keyEvent) {
		// State -1 disables the cell items and any other value enables them, and only while the
		// cube menu is active.
		if (GV.appMenu instanceof MenuCube) ((MenuCube) GV.appMenu).setSelectionEnabled(selectState != -1);
	}

	/**
	 * 右键菜单：展开/折叠、缩放比例、设置分析矩阵和重算
	 */
	public void rightClicked(Component invoker, int x, int y) {
		JPopupMenu pm = new JPopupMenu();
		pm.add(popupItem("展开/折叠", MenuCube.iEXPAND));
		pm.add(popupItem("缩放比例...", MenuCube.iZOOM));
		pm.addSeparator();
		pm.add(popupItem("设置分析矩阵...", GCOLAP.iANALYZE_MATRIX));
		pm.add(popupItem("重算", MenuCube.iRECALC));
		pm.show(invoker, x, y);
	}

	private JMenuItem popupItem(String text, final short cmd) {
		JMenuItem item = new JMenuItem(text);
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// Errors from the command are shown, not thrown to Swing.
					executeCmd(cmd);
				} catch (Throwable x) {
					GM.showException(x);
				}
			}
		});
		return item;
	}

	/**
	 * 双击维节点的格展开或折叠它的下一层，其它格不做什么
	 */
	public void doubleClicked(int row, int col) {
		CubeCell cell = cubeCell(row, col);
		// Only cells attached to a cube tree node expand or collapse.
		if (cell == null || cell.getCubeTreeNode() == null) return;
		try {
			// The model computes the new cell set for the clicked position, and that cell set
			// replaces the display.
			show(GroupUtils.setCellExpanded(model, row, col));
			changed = true;
		} catch (Throwable x) {
			GM.showException(x);
		}
	}

	public void commandExecuted() {
		// Any command executed in the editor marks the sheet as changed.
		changed = true;
	}
}
