/*
 * Edits a table-backed cell set (TableCellSet) through an EditControl and runs the table editor's
 * commands on the current selection. The commands clear, copy, cut and paste cells; append, insert
 * and delete rows; show or hide rows and columns; and set formats. Dialogs drive filtering,
 * sorting, conditional deletion and data-source recalculation. Selection state lives in the public
 * selectedRects, selectedCols and selectedRows vectors, and most commands read only the first
 * rect. The filter and sort choices are kept in fields so each dialog reopens with the last
 * settings, and applyFilterSort reapplies them after the table's rows change. Mutating commands
 * finish with setDataChanged(true, true), which marks the tab dirty, redraws and later notifies
 * the registered listener.
 */
package com.valtavan.ide.tsx.control;

import com.valtavan.cellset.ICellSet;
import com.valtavan.cellset.INormalCell;
import com.valtavan.cellset.datamodel.ColCell;
import com.valtavan.cellset.datamodel.NormalCell;
import com.valtavan.cellset.datamodel.RowCell;
import com.valtavan.cellset.datamodel.TableCellSet;
import com.valtavan.common.IntArrayList;
import com.valtavan.common.Matrix;
import com.valtavan.common.StringUtils;
import com.valtavan.dm.Context;
import com.valtavan.dm.Sequence;
import com.valtavan.dm.Table;
import com.valtavan.expression.Expression;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.control.CellRect;
import com.valtavan.ide.common.control.CellSelection;
import com.valtavan.ide.common.control.IEditorListener;
import com.valtavan.ide.common.dialog.DialogCellFormat;
import com.valtavan.ide.common.dialog.DialogColumnSort;
import com.valtavan.ide.prjx.GVPrjx;
import com.valtavan.ide.tsx.GMTsx;
import com.valtavan.ide.tsx.GVTsx;
import com.valtavan.ide.tsx.dialog.DialogEditColumn;
import com.valtavan.ide.tsx.dialog.DialogFilter;
import com.valtavan.ide.tsx.dialog.DialogSrcDB;
import com.valtavan.util.Variant;

import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * 报表单元格编辑器
 */
public class TsxEditor {
	/**
	 * Every command edits editControl.tsx, the TableCellSet shown by this control; visibility and
	 * size changes go through editControl.getCellSet() instead.
	 */
	private EditControl  editControl; // 界面显示控件
	
	// 复制粘帖状态,决定复制,粘帖的行为
	public static final byte PASTE_OPTION_NORMAL = 0;// 普通的复制,粘帖
	public static final byte PASTE_OPTION_INSERT_ROW = 1;// 以插入行的方式粘帖,一般是选择行的时候
	public static final byte PASTE_OPTION_INSERT_COL = 2;// 以插入列的方式粘帖,一般是选择列的时候
	public static final byte PASTE_OPTION_PUSH_BOTTOM = 3;// 以插入行的方式粘帖,一般是选择单元格的时候,粘帖前原单元下移
	public static final byte PASTE_OPTION_PUSH_RIGHT = 4;// 以插入列的方式粘帖,一般是选择单元格的时候,粘帖前原单元右移

	public static final byte HK_CTRL_INSERT = 2;
	public static final byte HK_ALT_INSERT = 3;

	// 选择行列的时候粘帖的状态,决定以插入行,列的方式粘帖
	public byte selectState = 1;

	private IEditorListener tsxListener; // 发生插入删除动作时需要通知监听
	/**
	 * Holds Number column indexes, 1-based, as the checks against 1 and getColCount show; minOf
	 * and maxOf read it.
	 */
	public Vector selectedCols; // 选择单元格的列
	/**
	 * Holds CellRect objects; isSelectionEmpty and getSelectedRect call it without a null check,
	 * so it must never be null.
	 */
	public Vector selectedRects; // 选择单元格的矩形
	/**
	 * Holds Number row indexes, 1-based; deleteRows, setRowHeight and setRowVisible read it.
	 */
	public Vector selectedRows; // 选择行头的行
	
	// 用户保存排序面板状态
	private String[] sortCols;
	/**
	 * Parallel to sortCols: entry i is the order value passed to Table.sort for sort expression i.
	 */
	private int[] sortValues;
	/**
	 * filter drives row visibility in applyFilterSort, while deleteFilter is only used by
	 * conDelete, so the two dialogs remember separate expressions.
	 */
	private String filter, deleteFilter;
	private boolean reverse = true, deleteReverse = true;
	/**
	 * Remembers the recalc choice from the data source dialog so it reopens with the same setting.
	 */
	private boolean recalc = false;
	
	// 脏数据
	private boolean dataChanged = false;
	

	/**
	 * 构造函数。
	 * 
	 * @param table
	 *            TableCellSet
	 * @param context
	 *            Context
	 */
	public TsxEditor(TableCellSet table, Context context) {
		// The vectors are created before the control so that selection checks work as soon as any
		// command runs.
		selectedRects = new Vector();
		selectedCols = new Vector();
		selectedRows = new Vector();

		editControl = new EditControl(table, context);
		editControl.draw();
		// The listener receives this editor and is attached only after the first draw.
		TsxControlListener qcl = new TsxControlListener(this);
		editControl.addEditorListener(qcl);
	}

	/**
	 * 注册一个监听器。
	 * 
	 * @param listener
	 *            IEditorListener
	 */
	public void addTsxListener(IEditorListener listener) {
		// Replaces any earlier listener, because only one is held; setDataChanged notifies it
		// after each redraw.
		tsxListener = listener;
	}

	/**
	 * 添加一列。
	 * 
	 * @param colName
	 *            String
	 */
	public void appendCol(String colName) {
		editControl.tsx.addCol(colName);
		setDataChanged(true, true);
	}

	/**
	 * 添加一个计算列
	 * 
	 * @param alias
	 *            String
	 * @param exp
	 *            String
	 */
	public void appendCompute(String alias, String exp) {
		editControl.tsx.addCompute(alias, exp);
		setDataChanged(true, true);
	}

	/**
	 * 添加行
	 * 
	 * @param rows
	 *            int
	 */
	public void appendRows(int rows) {
		editControl.tsx.addRow(rows);
		setDataChanged(true, true);
	}

	/**
	 * 在最后追加行
	 */
	public void appendRows() {
		// Appends as many rows as the first selected rect spans, e.g. a selection covering rows 3
		// to 5 appends 3 rows at the end; with no selection, or a rect reporting 0 rows, 1 row is
		// appended.
		CellRect rect = getSelectedRect();
		int count = 0;
		if (rect != null) {
			count = rect.getRowCount();
		}

		if (count == 0) {
			count = 1;
		}

		appendRows(count);// 追加行
	}

	/**
	 * 粘帖时，判断单元格是否可粘帖
	 * 
	 * @return boolean
	 */
	public boolean canPaste() {
		// An in-editor selection counts as pasteable even when the system clipboard text is empty.
		if (GVTsx.cellSelection != null) {
			return true;
		} else {
			if (StringUtils.isValidString(GM.clipBoard())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 清除选择区域的值。
	 */
	public boolean clear() {
		if (isSelectionEmpty()) {
			return false;
		}

		// Unlike copy, clearing accepts several selected rects and clears each in turn.
		for (int i = 0; i < selectedRects.size(); i++) {
			CellRect rect = (CellRect) selectedRects.get(i);
			clearRect(rect);
		}

		setDataChanged(true, true);

		return true;
	}

	/**
	 * 清除矩形内的值。
	 * 
	 * @param rect
	 *            CellRect
	 */
	private void clearRect(CellRect rect) {
		TableCellSet cs = editControl.tsx;
		for (int r = rect.getBeginRow(); r <= rect.getEndRow(); r++) {
			for (int c = rect.getBeginCol(); c <= rect.getEndCol(); c++) {				
				// Alias columns of the table are skipped and keep their values.
				if (GMTsx.isAliasCol(cs.getTable(), c)) {
					continue;
				}

				NormalCell nc = (NormalCell) cs.getCell(r, c);
				nc.setValue(null);
				cs.setCell(r, c, nc); // 重新设置单元格值，可能是动态拼表列
			}
		}
	}

	/**
	 * 定义列格式。
	 */
	public void colFormat() {
		if (selectedCols == null || selectedCols.isEmpty()) {
			JOptionPane.showMessageDialog(GV.appFrame,
					"Please select a column to define format.");			
		} else {
			// The dialog is seeded from the first rect's begin column only; field names are
			// 0-based, so column 3 maps to names[2].
			int beginCol = getSelectedRect().getBeginCol();
			Table t = editControl.tsx.getTable();
			String[] names = t.dataStruct().getAllFieldNames();
			String colName = names[beginCol - 1];

			// A format saved earlier for this column name pre-fills the dialog.
			String format = GM.getColumnFormat(colName);

			DialogCellFormat dcf = new DialogCellFormat();
			if (format != null) {
				dcf.setFormat(format);
			}
			dcf.show();

			// Any option but OK leaves the formats unchanged.
			if (dcf.getOption() != JOptionPane.OK_OPTION) {
				return;
			}

			format = dcf.getFormat();

			// 保存列头自定义格式记录
			GM.saveFormat(colName, format);

			// The chosen format goes to every selected column, although it is saved only under the
			// first column's name.
			for (int i = 0; i < selectedCols.size(); i++) {
				editControl.tsx.setColFormat(((Number) selectedCols.get(i))
						.intValue(), format);
			}

			setDataChanged(true, true);
			return;

		}		
	}

	/**
	 * 定义字段。
	 */
	public void columnDefine(Context ctx) {
		DialogEditColumn dec = new DialogEditColumn();

		// On OK a non-null table from the dialog replaces the cell set's table; a null table or a
		// cancel leaves the data untouched.
		dec.setTable(editControl.tsx.getTable());
		dec.show();

		if (dec.getOption() == JOptionPane.OK_OPTION) {
			Table t = dec.getTable();

			if (t == null) {
				return;
			}

			editControl.tsx.setTable(t);
			setDataChanged(true, true);
		}
	}

	/**
	 * 过滤以删除记录。
	 */
	public void conDelete(Context ctx) {
		Table table = editControl.tsx.getTable();

		DialogFilter df = new DialogFilter(table, false);
		df.setFilter(deleteFilter);
		df.setReverse(deleteReverse);

		df.show();

		if (df.getOption() == JOptionPane.OK_OPTION) {
			deleteReverse = df.isReverse();
			deleteFilter = df.getFilter();

			if (StringUtils.isValidString(deleteFilter)) {
				try {
					// pselect with option "a" gives the positions of matching records, which the
					// loops below use as 1-based row numbers.
					Sequence seq = (Sequence) table.pselect(new Expression(ctx,
							deleteFilter), "a", ctx);

					// Sorting ascending lets the non-reverse branch walk from the highest position
					// down.
					seq.sort("");
					// With deleteReverse, rows that do not match are removed, e.g. 5 rows matching
					// {2,4} remove rows 5, 3 and 1, keeping 2 and 4.
					if (deleteReverse) {
						int len = table.length();
						// Walking from the last row keeps the numbers of rows not yet checked from
						// shifting after a removal.
						for (int r = len; r >= 1; r--) {
							if (!seq.contains(new Integer(r), true)) {
								editControl.tsx.removeRow(r);
							}
						}
					} else {
						int len = seq.length();
						// Matches are removed from highest to lowest, e.g. {2,4} removes row 4 and
						// then row 2, so row 2 is still in its place when its turn comes.
						for (int i = len; i >= 1; i--) {
							int r = ((Number) seq.get(i)).intValue();
							editControl.tsx.removeRow(r);
						}
					}
					
					setDataChanged(true, true);
				} catch (Exception e) {
					// A bad expression shows the error and returns before the filter and sort are
					// reapplied.
					GM.showException(e);
					return;
				}
			}

			// Runs even when the delete filter is empty, so the remembered sort and the visibility
			// filter are reapplied after the dialog closes with OK.
			applyFilterSort(table, ctx);			
		}
	}

	/**
	 * 复制到剪切板。 cutStatus:是否为剪切状态
	 */
	public boolean copy(boolean isCutStatus, boolean valueCopy) {
		if (isSelectionEmpty()) {
			return false;
		}

		// Only a single rect can be copied, because one CellSelection holds one matrix and one
		// source rect.
		if (isMultiArea()) {
			JOptionPane.showMessageDialog(GV.appFrame,
					"Copy the area multi-chip is not supported.");
			return false;
		}

		CellRect cr = getSelectedRect();
		Matrix matrix = getMatrix(cr); // 选择单元格的value
		// The selection is stored globally so that a paste can read it back together with its
		// source cell set and rect.
		GV.cellSelection = new CellSelection(matrix, cr, editControl.getCellSet(), valueCopy);

		// 复制时记录选择单元格列头信息
		TableCellSet cellSet = editControl.tsx;
		// Only visible row and column headers are recorded, so hidden ones are not carried with
		// the copy.
		ArrayList headers = new ArrayList();
		CellSetParser parser = new CellSetParser(editControl.getCellSet());

		// 记录所选行头
		for (int r = cr.getBeginRow(); r <= cr.getEndRow(); r++) {
			if (parser.isRowVisible(r)) {
				headers.add(cellSet.getRowCell(r));
			}
			GV.cellSelection.rowHeaderList = headers;
		}

		headers = new ArrayList();

		// 记录所选列头
		for (int c = cr.getBeginCol(); c <= cr.getEndCol(); c++) {
			if (parser.isColVisible(c)) {
				headers.add(cellSet.getColCell(c));
			}
			GV.cellSelection.colHeaderList = headers;
		}

		// 设置copy的选择
		GV.cellSelection.setSelectState(this.selectState);

		if (isCutStatus) { // 设置当前copy为剪切状态
			GV.cellSelection.setCutStatus();
		}

		// 复制到系统剪切板
		Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
		// The same text is placed on the system clipboard and kept in systemClip; paste() compares
		// the two to see whether the clipboard still holds this copy.
		String strCS = GM.getCellSelectionString(matrix, valueCopy);
		cb.setContents(new StringSelection(strCS), null);
		GV.cellSelection.systemClip = strCS;

		editControl.resetCellSelection(GV.cellSelection);
		return true;
	}

	/**
	 * 复制到剪切板。
	 */
	public boolean copy() {
		return copy(false, true);
	}

	/**
	 * 剪切到剪切板。
	 */
	public boolean cut() {
		// Cut only marks the selection as cut; pasteCellSelection clears the source cells when the
		// cut is pasted into the same table.
		if (isMultiArea()) {
			JOptionPane.showMessageDialog(GV.appFrame,
					"Cut the area multi-chip is not supported.", "prompt",
					JOptionPane.WARNING_MESSAGE);
			return false;
		}

		copy(true, false);
		return true;
	}

	/**
	 * 删除选择区域。
	 */
	private void deleteSelected() {
		// 删除区域中行或列
		for (int i = 0; i < selectedRects.size(); i++) {
			CellRect rect = (CellRect) selectedRects.get(i);
			switch (selectState) {
			case TsxEditor.PASTE_OPTION_PUSH_BOTTOM:
				editControl.tsx.removeRows(rect.getBeginRow(), rect.getRowCount());
				break;
			case TsxEditor.PASTE_OPTION_PUSH_RIGHT:
				for (int c = rect.getEndCol(); c >= rect.getBeginCol(); c--) {
					editControl.tsx.removeCol(c);
				}
				break;
			}
		}

		// 删完区域内的行或列后，可能会丢失选框
		CellRect rect = getSelectedRect();
		if (rect != null) {
			TableCellSet cs = editControl.getCellSet();
			if (rect.getEndRow() > cs.getRowCount()
					|| rect.getEndCol() > cs.getColCount()) {
				editControl.clearSelectedAreas();
			}
		}

		setDataChanged(true, true);

	}

	/**
	 * [删除]->[行删除]。
	 */
	public void deleteRows() {
		int count = selectedRows.size();

		if (count == 0) {
			return;
		}

		int[] rows = new int[count];
		for (int i = 0; i < count; i++) {
			rows[i] = ((Number) selectedRows.get(i)).intValue();
		}
		// Sorting and then removing from the highest row keeps earlier removals from shifting
		// later ones, e.g. selected {5,2,7} removes rows 7, 5 and 2.
		Arrays.sort(rows);

		for (int i = count - 1; i >= 0; i--) {
			editControl.tsx.removeRows(rows[i], 1);
		}

		// If the first rect now reaches past the shrunken table, the selection is cleared so it
		// cannot point at rows that are gone.
		CellRect rect = getSelectedRect();
		TableCellSet cs = editControl.tsx;
		if (rect != null
				&& (rect.getEndRow() > cs.getRowCount() || rect.getEndCol() > cs
						.getColCount())) {
			editControl.clearSelectedAreas();
		}

		setDataChanged(true, true);
	}

	/**
	 * 设置筛选条件。
	 */
	public void dialogFilter(Context ctx) {
		Table table = editControl.tsx.getTable();

		DialogFilter df = new DialogFilter(table, true);
		df.setFilter(filter);
		// Filter and reverse are restored so the dialog reopens with the last choice; on OK both
		// are stored and reapplied to the table.
		df.setReverse(reverse);

		df.show();

		if (df.getOption() == JOptionPane.OK_OPTION) {
			reverse = df.isReverse();
			filter = df.getFilter();

			applyFilterSort(table, ctx);
			setDataChanged(true, true);
		}
	}

	/**
	 * 设置排序条件。
	 */
	public void dialogSort(Context ctx) {
		Table table = editControl.tsx.getTable();
		String[] colNames = table.dataStruct().getAllFieldNames();

		DialogColumnSort dps = new DialogColumnSort(colNames, true);
		dps.setSortColumns(sortCols, sortValues);
		dps.show();
		
		if (dps.getOption() != JOptionPane.OK_OPTION) {
			return;
		}

		sortCols = dps.getSortColumns();
		sortValues = dps.getSortValues();

		// An empty choice still clears the stored sort columns, so later reapplies skip sorting,
		// but the current row order is left as it is.
		if (sortCols == null || sortCols.length == 0) {
			return;
		}

		applyFilterSort(table, ctx);			
		setDataChanged(true, true);
	}

	/**
	 * 返回报表编辑控件。
	 * 
	 * @return TsxControl
	 */
	public TsxControl getComponent() {
		return editControl;
	}

	/**
	 * 返回选择的单元格。
	 * 
	 * @return NormalCell
	 */
	public NormalCell getDisplayCell() {
		// Scans the first rect row by row and returns the first non-null cell; a getCell exception
		// counts as no cell at that position.
		if (isSelectionEmpty()) {
			return null;
		}

		CellRect cr = (CellRect) selectedRects.get(0);

		NormalCell nc = null;
		for (int r = cr.getBeginRow(); r <= cr.getEndRow(); r++) {
			for (int c = cr.getBeginCol(); c <= cr.getEndCol(); c++) {
				try {
					nc = (NormalCell) editControl.tsx.getCell(r, c);
				} catch (Exception x) {

				}

				if (nc != null) {
					return nc;
				}
			}
		}

		return null;
	}
	
	public TsxControl getEditControl() {
		return editControl;
	}
	
	/**
	 * 查找选择的最大值。
	 * 
	 * @param data
	 *            Vector
	 * @return int
	 */
	private int maxOf(Vector data) {
		// Callers check that the vector is non-empty first; e.g. [4,2,9] yields 9.
		int max = ((Number) data.get(0)).intValue();
		for (int i = 0; i < data.size(); i++) {
			int v = ((Number) data.get(i)).intValue();
			if (v > max) {
				max = v;
			}
		}

		return max;
	}

	/**
	 * 查找选择的最小值。
	 * 
	 * @param data
	 *            Vector
	 * @return int
	 */
	private int minOf(Vector data) {
		// Same contract as maxOf; e.g. [4,2,9] yields 2.
		int min = ((Number) data.get(0)).intValue();
		for (int i = 0; i < data.size(); i++) {
			int v = ((Number) data.get(i)).intValue();
			if (v < min) {
				min = v;
			}
		}

		return min;
	}

	/**
	 * 复制单元格矩形值生成Matrix
	 * 
	 * @param rect
	 *            CellRect
	 * @return Matrix
	 */
	private Matrix getMatrix(CellRect rect) {
		return GMTsx.getMatrixCells(editControl.tsx, rect);
	}

	/**
	 * 返回第一个选择的矩形，没有选择时返回null。
	 * 
	 * @return CellRect
	 */
	public CellRect getSelectedRect() {
		if (selectedRects == null || selectedRects.isEmpty()) {
			return null;
		}

		return (CellRect) selectedRects.get(0);
	}

	/**
	 * 返回当前所有选择的矩形。
	 * 
	 * @return Vector
	 */
	public Vector getSelectedRects() {
		return selectedRects;
	}

	/**
	 * 返回报表监听器。
	 * 
	 * @return IEditorListener 报表监听器。
	 */
	public IEditorListener getTsxListener() {
		return tsxListener;
	}

	/**
	 * 坐标是否落在区域中
	 * 
	 * @param row
	 *            int
	 * @param col
	 *            int
	 * @param rect
	 *            CellRect
	 * @return boolean
	 */
	private boolean inRect(int row, int col, CellRect rect, int endRow,
			int endCol) {
		// The end row and end column come from the caller instead of the rect; pasteCellSelection
		// passes the last row and column it wrote. E.g. a rect starting at row 3 column 2 with
		// ends 5 and 4 contains (4,3).
		return (row >= rect.getBeginRow() && row <= endRow)
				&& (col >= rect.getBeginCol() && col <= endCol);
	}

	/**
	 * [插入]->[插入行]。
	 */
	public boolean insertRow() {
		// 当前选择区域为空时，插入一行
		int cc = editControl.tsx.getColCount();

		CellRect rect;
		// With no selection a rect starting at row 1 and covering all columns is used; only its
		// begin row and row count matter for insertRows.
		if (isSelectionEmpty()) {
			rect = new CellRect(1, 1, 1, cc);
		} else {
			if (isMultiArea()) {
				JOptionPane
						.showMessageDialog(GV.appFrame,
								"Can not insert rows or columns when you select multi-chip area.");
				return false;
			}

			rect = getSelectedRect();

		}

		// Inserts as many rows as the rect spans, at its first row, e.g. selecting rows 4 to 6
		// inserts 3 rows at row 4.
		editControl.tsx.insertRows(rect.getBeginRow(), rect.getRowCount());
		setDataChanged(true, true);
		
		return true;
	}

	/**
	 * 判断是否为多矩形区域。
	 * 
	 * @return boolean
	 */
	private boolean isMultiArea() {
		return selectedRects.size() > 1;
	}

	/**
	 * 判断当前选择是否为空。
	 * 
	 * @return boolean
	 */
	private boolean isSelectionEmpty() {
		return selectedRects.isEmpty();
	}

	/**
	 * 粘帖。
	 */
	public boolean paste() {
		if (GVTsx.cellSelection != null) { // tsx编辑器内的copy/paste
			Object clip = GVTsx.cellSelection.systemClip;
			// The in-editor selection is used only while its recorded text still matches the
			// system clipboard; once another program has copied something, the clipboard text is
			// pasted instead.
			if (clip.equals(GM.clipBoard())) {
				return pasteCellSelection();
			}
		}

		if (StringUtils.isValidString(GM.clipBoard())) { // 外部Copy的值，通过系统剪切板粘贴到tsx内
			return pasteClipboard();
		}

		return false;
	}

	/**
	 * 把CellSelection 粘贴出来
	 * 
	 * @return boolean
	 */
	private boolean pasteCellSelection() {
		CellSelection cs = GV.cellSelection;
		if (cs == null) {
			return false;
		}

		CellRect targetRect = getSelectedRect();
		if (targetRect == null) {
			JOptionPane
					.showMessageDialog(GV.appFrame, "Please Select a target cell.");
			return false;
		}

		CellSetParser parser = new CellSetParser(editControl.getCellSet());
		ICellSet srcCellSet = cs.srcCellSet;
		TableCellSet tcs = editControl.tsx;
		// The selected rect is resized in place to the copied matrix, e.g. a target at row 5
		// column 2 with a 3x2 matrix becomes rows 5 to 7 and columns 2 to 3.
		targetRect.setColCount(cs.matrix.getColSize());
		targetRect.setRowCount(cs.matrix.getRowSize());

		// The source is cleared only for a cut taken from this same table; a cut from another cell
		// set pastes like a plain copy.
		boolean isCut = srcCellSet == tcs && cs.isCutStatus(); // 是否为剪切
		// 计算需要扩展多少行
		int hideRowCount = 0;
		for (int r = targetRect.getBeginRow(); r <= tcs.getRowCount(); r++) {
			if (!parser.isRowVisible(r)) {
				hideRowCount++;
			}
		}
		// Hidden rows from the target down are skipped while writing, so they are added to the
		// rows needed. E.g. 10 rows, a target ending at row 9 and 2 hidden rows below it append
		// 9+2-10 = 1 row.
		if (targetRect.getEndRow() + hideRowCount > tcs.getRowCount()) {
			int addRowCount = targetRect.getEndRow() + hideRowCount
					- editControl.tsx.getRowCount();
			appendRows(addRowCount);
		}

		// 统计目标列之后的隐藏列数
		int hideColCount = 0;
		for (int c = targetRect.getBeginCol(); c <= tcs.getColCount(); c++) {
			if (!parser.isColVisible(c)) {
				hideColCount++;
			}
		}

		// tarRow moves forward across all matrix rows, while tarCol starts again at the rect's
		// begin column for each matrix row.
		int tarRow = targetRect.getBeginRow();
		int tarCol = 1;

		for (int r = 0; r < cs.matrix.getRowSize(); r++) { // 逐行拷贝
			// 计算行号，跳过隐藏行
			while (tarRow <= tcs.getRowCount() && !parser.isRowVisible(tarRow)) {
				tarRow++;
			}

			tarCol = targetRect.getBeginCol();
			// 逐列拷贝
			for (int c = 0; c < cs.matrix.getColSize(); c++) {
				// 计算列号，跳过隐藏列
				while (tarCol <= tcs.getColCount()
						&& !parser.isColVisible(tarCol)) {
					tarCol++;
				}

				// A compute column, or a column past the last one, ends the current source row;
				// unlike rows, columns are never appended.
				if (tcs.isComputeCol(tarCol) || tarCol > tcs.getColCount()) { // 拼表列，不能修改
					tarCol++;
					break;
				}

				// Only the value is copied; the target cell object is kept and written back.
				NormalCell srcNc = (NormalCell) cs.matrix.get(r, c);
				NormalCell tarNc = (NormalCell) tcs.getCell(tarRow, tarCol);
				
				tarNc.setValue(srcNc.getValue());
				tcs.setCell(tarRow, tarCol, tarNc);
				tarCol++;
			}

			tarRow++;
		}

		// 是否为剪切,是则把原单元格值清空
		if (isCut) {
			// Clearing visits visible source rows only. It skips hidden columns, alias columns and
			// cells inside the area just written, so a cut that overlaps its own paste does not
			// erase the pasted values.
			for (int r = cs.rect.getBeginRow(); r <= cs.rect.getEndRow(); r++) {
				if (parser.isRowVisible(r)) {
					for (int c = cs.rect.getBeginCol(); c <= cs.rect
							.getEndCol(); c++) {
						if ((c <= tcs.getColCount() && !parser
								.isColVisible(c))
								|| (cs.srcCellSet == tcs && inRect(r, c,
										targetRect, tarRow - 1, tarCol - 1))
								|| GMTsx.isAliasCol(tcs.getTable(), c)) {
							continue;
						}

						INormalCell nc = ((TableCellSet) srcCellSet)
								.getCell(r, c);

						nc.setValue(null);
						((TableCellSet) srcCellSet).setCell(r, c, nc);
					}
				}
			}

			// Emptying the clipboard stops paste() from matching systemClip again, so a cut cannot
			// be pasted a second time.
			GM.clipBoard(null);
		} else {
			// A plain copy stays marked as the selection, so it can be pasted again.
			editControl.resetCellSelection(cs); // 目标单元格不清除
		}

		setDataChanged(true, true);
		return true;
	}

	/**
	 * 从系统剪切板中粘贴数据
	 * 
	 * @return boolean
	 */
	private boolean pasteClipboard() {
		CellRect targetRect = getSelectedRect();
		if (targetRect == null) {
			JOptionPane
					.showMessageDialog(GV.appFrame, "Please Select a target cell.");
			return false;
		}

		String data = GM.clipBoard();
		if (!StringUtils.isValidString(data)) {
			return false;
		}

		Matrix matrix = GMTsx.string2Matrix(data);
		TableCellSet tcs = editControl.tsx;
		targetRect.setColCount(matrix.getColSize());
		targetRect.setRowCount(matrix.getRowSize());

		// 计算需要扩展多少行
		if (targetRect.getEndRow() > editControl.tsx.getRowCount()) {
			int addRowCount = targetRect.getEndRow()
					- editControl.tsx.getRowCount();
			appendRows(addRowCount);
		}

		for (int r = 0; r < matrix.getRowSize(); r++) {
			int tarRow = r + targetRect.getBeginRow();

			for (int c = 0; c < matrix.getColSize(); c++) {
				int tarCol = c + targetRect.getBeginCol();

				if (tcs.isComputeCol(tarCol) || tarCol > tcs.getColCount()) { // 拼表列，不能修改
					break;
				}

				Object srcVal = matrix.get(r, c);
				// Non-empty strings are parsed by Variant.parse into typed values; any other value
				// is stored as it is.
				if (StringUtils.isValidString(srcVal)) {
					srcVal = Variant.parse((String) srcVal);
				}
				
				NormalCell tarNc = (NormalCell) tcs.getCell(tarRow, tarCol);
				
				tarNc.setValue(srcVal);
				tcs.setCell(tarRow, tarCol, tarNc);
			}
		}

		setDataChanged(true, true);
		return true;
	}

	/**
	 * 重新计算数据源。
	 * 
	 * @param ctx
	 *            Context
	 */
	public void recalc(Context ctx) {
		// A null result leaves the current table in place and nothing is marked as changed;
		// otherwise the new table gets the remembered filter and sort.
		Table t = GMTsx.calcTableExp(editControl.tsx.getCalcExp(), ctx);
		if (t != null) {
			editControl.tsx.setTable(t);
			applyFilterSort(t, ctx);
			setDataChanged(true, true);
		}
	}

	/**
	 * 刷新光标的显示状态。
	 */
	public void refreshCursor() {
		// Works through the global editor instead of this instance and resets the cursor on the
		// control's parent.
		GVTsx.tsxEditor.getComponent().getParent().setCursor(
				Cursor.getDefaultCursor());
	}

	/**
	 * 反转序号。
	 * 
	 * @param ctx
	 *            Context
	 */
	public void rvs(Context ctx) {	
		Table table = editControl.tsx.getTable();
		// The reversed order is composed back into the table before the stored filter and sort are
		// reapplied.
		Sequence rvsSeq = table.rvs();
		table.compose(rvsSeq);

		applyFilterSort(table, ctx);
		setDataChanged(true, true);		
	}

	/**
	 * 设置表格并重绘。
	 * 
	 * @throws Exception
	 */
	public boolean setCellSet(TableCellSet cellSet) throws Exception {
		// 设置报表
		editControl.setCellSet(cellSet);
		// Replaces the shown cell set and redraws without marking the data as changed or notifying
		// the listener.
		editControl.draw();

		return true;
	}

	/**
	 * 设置列显隐性。
	 * 
	 * @param visible
	 *            boolean
	 */
	public void setColumnVisible(boolean visible) {
		if (selectedCols == null || selectedCols.size() == 0) {
			return;
		}

		IntArrayList list = new IntArrayList();

		// When showing columns, neighbours are shown too if every column on that side is hidden.
		// E.g. with 6 columns, 1 and 2 hidden and 3 to 4 selected, columns 1 and 2 are added; a
		// visible column 5 keeps the right side out.
		if (visible) {
			// 获取选择列之前的列
			int col = minOf(selectedCols);
			if (col > 1) {
				boolean allHideBefore = true;

				// 判断选取列左边所有列是否全部隐藏
				for (int i = 1; i < col; i++) {
					ColCell cc = (ColCell) editControl.tsx.getColCell(i);
					if (cc.getVisible() != 1) {
						allHideBefore = false;
						break;
					}
				}

				// 全部都要隐藏，把前置列加入到后面按钮事件
				if (allHideBefore) {
					for (int i = 1; i < col; i++) {
						list.addInt(i);
					}
				}
			}

			// 获取列选取后列
			int endCol = editControl.tsx.getColCount();
			col = maxOf(selectedCols);
			if (col < endCol) {
				boolean allHideBehind = true;

				// 判断选取列右边所有列是否全部隐藏
				for (int i = col + 1; i <= endCol; i++) {
					ColCell cc = (ColCell) editControl.tsx.getColCell(i);
					if (cc.getVisible() != 1) {
						allHideBehind = false;
						break;
					}
				}

				// 全部都要隐藏，把后置列加入到后面按钮事件
				if (allHideBehind) {
					for (int i = col + 1; i <= endCol; i++) {
						list.addInt(i);
					}
				}
			}
		}

		for (int c = 0; c < selectedCols.size(); c++) {
			int col = ((Number) selectedCols.get(c)).intValue();
			list.addInt(col);
		}

		setColumnsVisible(list, visible);
	}

	/**
	 * 设置列宽。
	 * 
	 * @param newWidth
	 */
	public void setColumnWidth(float newWidth) {
		CellSetParser parser = new CellSetParser(editControl.getCellSet());
		for (int c = 0; c < this.selectedCols.size(); c++) {
			// Casts to Integer, where the other readers use Number; only visible columns get the
			// new width.
			int col = ((Integer) selectedCols.get(c)).intValue();
			if (parser.isColVisible(col)) {
				ColCell cell = (ColCell) editControl.getCellSet().getColCell(
						col);
				cell.setWidth(newWidth);
			}
		}
	}

	/**
	 * 设置列显示。
	 * 
	 * @param columns
	 *            IntArrayList
	 * @param visible
	 *            boolean
	 */
	public void setColumnsVisible(IntArrayList columns, boolean visible) {
		for (int i = 0; i < columns.size(); i++) {
			int col = columns.getInt(i);
			ColCell cell = (ColCell) editControl.getCellSet().getColCell(col);
			// A visibility byte of 0 shows the column and 1 hides it; the getVisible() != 1 checks
			// above rely on this.
			byte b = visible ? (byte) 0 : (byte) 1;
			cell.setVisible(b);
		}
	}

	/**
	 * 设置报表值是否改变。
	 * 
	 * @param isDataChanged
	 *            boolean
	 */
	public void setDataChanged(boolean isDataChanged, boolean redraw) {
		this.dataChanged = isDataChanged;
		// The global tab flag is updated as well, so the project tab reflects unsaved changes.
		GVPrjx.tabGlobal.setDataChanged(isDataChanged);

		if (redraw) {
			editControl.draw();
			// =======执行监听器============================
			IEditorListener rel = getTsxListener();
			if (rel != null) {
				Runnable delayExecute = new Runnable() {
					public void run() {
						// The listener is looked up again when the callback runs, so whichever
						// listener is registered at that moment is notified.
						getTsxListener().commandExcuted();
					}
				};

				Thread appThread = new Thread() {
					public void run() {
						try {
							SwingUtilities.invokeLater(delayExecute);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};

				Thread.yield();
				appThread.start();
			}
		}
	}

	/**
	 * 设置行高。
	 * 
	 * @param newHeight
	 *            float
	 */
	public void setRowHeight(float newHeight) {
		CellSetParser parser = new CellSetParser(editControl.getCellSet());
		for (int r = 0; r < this.selectedRows.size(); r++) {
			int row = ((Number) selectedRows.get(r)).intValue();
			// Only visible rows receive the new height; hidden selected rows are left as they are.
			if (parser.isRowVisible(row)) {
				RowCell cell = (RowCell) editControl.getCellSet().getRowCell(
						row);
				cell.setHeight(newHeight);
			}
		}
	}

	/**
	 * 设置行显隐性。
	 * 
	 * @param visible
	 *            boolean
	 */
	public void setRowVisible(boolean visible) {
		if (selectedRows == null || selectedRows.size() == 0) {
			return;
		}

		IntArrayList list = new IntArrayList();

		// Mirrors setColumnVisible: showing rows also shows the rows above or below the selection
		// when all rows on that side are hidden.
		if (visible) {
			// 获取选择行之前的行
			int row = minOf(selectedRows);
			if (row > 1) {
				boolean allHideBefore = true;

				// 判断选取行上面所有行是否全部隐藏
				for (int i = 1; i < row; i++) {
					RowCell rc = (RowCell) editControl.tsx.getRowCell(i);
					if (rc.getVisible() != 1) {
						allHideBefore = false;
						break;
					}
				}

				// 全部都要隐藏，把前置行加入到后面按钮事件
				if (allHideBefore) {
					for (int i = 1; i < row; i++) {
						list.addInt(i);
					}
				}
			}

			// 获取行选取后行
			int endRow = editControl.tsx.getRowCount();
			row = maxOf(selectedRows);
			if (row < endRow) {
				boolean allHideBehind = true;

				// 判断选取行下面所有行是否全部隐藏
				for (int i = row + 1; i <= endRow; i++) {
					RowCell rc = (RowCell) editControl.tsx.getRowCell(i);
					if (rc.getVisible() != 1) {
						allHideBehind = false;
						break;
					}
				}

				// 全部都要隐藏，把后置行加入到后面按钮事件
				if (allHideBehind) {
					for (int i = row + 1; i <= endRow; i++) {
						list.addInt(i);
					}
				}
			}
		}

		for (int i = 0; i < selectedRows.size(); i++) {
			int row = ((Number) selectedRows.get(i)).intValue();
			list.addInt(row);
		}

		setRowsVisible(list, visible);
	}

	/**
	 * 设置行显示。
	 * 
	 * @param rows
	 *            IntArrayList
	 * @param visible
	 *            boolean
	 */
	public void setRowsVisible(IntArrayList rows, boolean visible) {
		for (int i = 0; i < rows.size(); i++) {
			int row = rows.getInt(i);
			RowCell cell = (RowCell) editControl.getCellSet().getRowCell(row);
			// A visibility byte of 0 shows the row and 1 hides it, matching the checks in
			// setRowVisible.
			byte b = visible ? (byte) 0 : (byte) 1;
			cell.setVisible(b);
		}
	}

	/**
	 * 处理排序与过滤
	 * 
	 * @param table
	 *            Table
	 * @param ctx
	 *            Context
	 */
	private void applyFilterSort(Table table, Context ctx) {
		// Sorting runs before filtering, so visibility is computed on the reordered rows; the sort
		// expressions are built without the context.
		if (sortCols != null && sortCols.length > 0) {
			int size = sortCols.length;
			Expression[] exps = new Expression[size];
			for (int i = 0; i < size; i++) {
				exps[i] = new Expression(sortCols[i]);
			}

			Sequence sortSeq = table.sort(exps, sortValues, "", ctx);

			table.compose(sortSeq);
		}

		// An empty table returns early, before any visibility is set.
		if (table.length() == 0) {
			return;
		}

		// seqAll stands for every row position of the table and is the base for the visibility
		// calls below.
		Sequence seqAll = new Sequence(1, table.length());
		if (StringUtils.isValidString(filter)) {
			try {
				Sequence seq = (Sequence) table.pselect(new Expression(ctx,
						filter), "a", ctx);
				// With reverse, all rows are hidden and then the matches are shown; without it,
				// all rows are shown and the matches hidden. E.g. 5 rows matching {2,4} with
				// reverse leave only rows 2 and 4 visible.
				editControl.tsx.setRowsVisible(seqAll, !reverse);
				editControl.tsx.setRowsVisible(seq, reverse);
			} catch (Exception e) {
				GM.showException(e);
				return;
			}
		} else {
			// With no filter, every row is shown again.
			editControl.tsx.setRowsVisible(seqAll, true);
		}
	}

	/**
	 * [定义]->[数据源定义]。
	 */
	public void srcExp(Context ctx) {
		Object exp = editControl.tsx.getCalcExp();

		DialogSrcDB dsd = new DialogSrcDB(ctx);
		dsd.setExp(exp);
		dsd.setRecalc(recalc);

		dsd.show();

		if (dsd.getOption() == JOptionPane.OK_OPTION) {
			editControl.tsx.setCalcExp(dsd.getExp());
			recalc = dsd.isRecalc();

			// With recalc on, the new expression is evaluated at once and recalc marks the data as
			// changed only if it produced a table; otherwise only the expression is stored and
			// marked as changed.
			if (recalc) {
				try {
					recalc(ctx);
				} catch (Exception ex) {
					GM.showException(ex);
					return;
				}
			}else{
				setDataChanged(true, true);			
			}
		}
	}

}
