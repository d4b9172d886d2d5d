/*
 * Undoable structural edits on the cell set of a DMControl: type selects the operation, rect says
 * where, and value carries the data. execute performs the edit and returns a new AtomicDM that
 * reverses it. Inserts return a REMOVE over the new rows or columns. Removes save the cell objects
 * and heads and return an UNDO_REMOVE, which in turn returns a REMOVE, so undo and redo alternate.
 * SET_RECT and PASTE save the old cells and return a SET_RECT holding them. Rows and columns count
 * from 1, while Matrix indexes count from 0.
 */
package com.valtavan.ide.olap.dm;

import com.valtavan.cellset.IColCell;
import com.valtavan.cellset.INormalCell;
import com.valtavan.cellset.IRowCell;
import com.valtavan.cellset.datamodel.CellSet;
import com.valtavan.cellset.datamodel.NormalCell;
import com.valtavan.common.Matrix;
import com.valtavan.ide.common.IAtomicCmd;
import com.valtavan.ide.common.control.CellRect;
import com.valtavan.ide.olap.dm.base.CellSelection;
import com.valtavan.ide.olap.dm.control.DMControl;

import java.util.ArrayList;
import java.util.List;

/**
 * 多维编辑器中对格子结构或一块区域的修改：插入、删除行列，用矩阵替换区域，粘贴；
 * execute返回撤销它的命令
 */
public class AtomicDM implements IAtomicCmd {
	public static final byte INSERT_ROW = 1; // 在区域前插入行，值为行首格模板(ArrayList)
	public static final byte INSERT_COL = 2; // 在区域前插入列，值为列首格模板(ArrayList)
	public static final byte REMOVE_ROW = 3; // 删除区域所在的行
	public static final byte REMOVE_COL = 4; // 删除区域所在的列
	public static final byte ADD_ROW = 5; // 在区域后插入行
	public static final byte ADD_COL = 6; // 在区域后插入列
	public static final byte UNDO_REMOVE_ROW = 7; // 放回删除的行，值为{单元格矩阵, 行首格列表}
	public static final byte UNDO_REMOVE_COL = 8; // 放回删除的列，值为{单元格矩阵, 列首格列表}
	public static final byte SET_RECT = 11; // 用矩阵中的单元格替换区域，值为Matrix
	public static final byte PASTE = 12; // 把复制的内容粘贴到区域，值为CellSelection

	private DMControl control;
	private byte type;
	/**
	 * Row and column operations use only its row or column span; SET_RECT and PASTE use only its
	 * top-left corner.
	 */
	private CellRect rect;
	private Object value;

	public AtomicDM(DMControl control) {
		this.control = control;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public void setRect(CellRect rect) {
		this.rect = rect;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public Object clone() {
		AtomicDM a = new AtomicDM(control);
		a.setType(type);
		a.setRect(rect);
		a.setValue(value);
		return a;
	}

	public IAtomicCmd execute() {
		CellSet cs = control.getCellSet();
		switch (type) {
		case INSERT_ROW:
		case ADD_ROW: {
			// Example: for rect rows 3–4, ADD_ROW inserts two rows at 5 and its undo is REMOVE_ROW
			// on rows 5–6 across all columns; INSERT_ROW would insert at 3.
			int row = type == INSERT_ROW ? rect.getBeginRow() : rect.getEndRow() + 1;
			int count = rect.getRowCount();
			insertRows(row, count);
			// The heads are read after the insert, so they are the heads of the new rows.
			for (int r = row; r < row + count; r++) applyTemplate(cs.getRowCell(r));
			// The undo region spans all columns, counted after the insertion.
			return newCmd(REMOVE_ROW, new CellRect(row, 1, count, cs.getColCount()), null);
		}
		case INSERT_COL:
		case ADD_COL: {
			int col = type == INSERT_COL ? rect.getBeginCol() : rect.getEndCol() + 1;
			int count = rect.getColCount();
			insertCols(col, count);
			for (int c = col; c < col + count; c++) applyTemplate(cs.getColCell(c));
			return newCmd(REMOVE_COL, new CellRect(1, col, cs.getRowCount(), count), null);
		}
		case REMOVE_ROW: {
			// The removal is widened to full rows, so the saved matrix covers every column.
			CellRect all = new CellRect(rect.getBeginRow(), 1, rect.getRowCount(), cs.getColCount());
			List heads = new ArrayList();
			for (int r = all.getBeginRow(); r <= all.getEndRow(); r++) heads.add(cs.getRowCell(r));
			// Saved before removal, these are the cell and head objects themselves, not copies.
			Object[] saved = new Object[] {cellMatrix(cs, all), heads};
			control.removeRow(all.getBeginRow(), all.getRowCount(), new ArrayList());
			return newCmd(UNDO_REMOVE_ROW, all, saved);
		}
		case REMOVE_COL: {
			CellRect all = new CellRect(1, rect.getBeginCol(), cs.getRowCount(), rect.getColCount());
			List heads = new ArrayList();
			for (int c = all.getBeginCol(); c <= all.getEndCol(); c++) heads.add(cs.getColCell(c));
			Object[] saved = new Object[] {cellMatrix(cs, all), heads};
			control.removeColumn(all.getBeginCol(), all.getColCount(), new ArrayList());
			return newCmd(UNDO_REMOVE_COL, all, saved);
		}
		case UNDO_REMOVE_ROW: {
			Object[] saved = (Object[]) value;
			// The rows are inserted again at the same position first, and then the original heads
			// and cells are put back into them.
			insertRows(rect.getBeginRow(), rect.getRowCount());
			List heads = (List) saved[1];
			for (int i = 0; i < heads.size(); i++) cs.setRowCell(rect.getBeginRow() + i, (IRowCell) heads.get(i));
			putCells(cs, rect, (Matrix) saved[0]);
			// The undo uses the same region, so a redo removes the same rows.
			return newCmd(REMOVE_ROW, rect, null);
		}
		case UNDO_REMOVE_COL: {
			Object[] saved = (Object[]) value;
			insertCols(rect.getBeginCol(), rect.getColCount());
			List heads = (List) saved[1];
			for (int i = 0; i < heads.size(); i++) cs.setColCell(rect.getBeginCol() + i, (IColCell) heads.get(i));
			putCells(cs, rect, (Matrix) saved[0]);
			return newCmd(REMOVE_COL, rect, null);
		}
		case SET_RECT: {
			Matrix m = (Matrix) value;
			// The target size comes from the matrix, not from rect. For example, a 2×3 matrix
			// placed at (4,2) covers rows 4–5 and columns 2–4.
			CellRect target = new CellRect(rect.getBeginRow(), rect.getBeginCol(), m.getRowSize(), m.getColSize());
			// The old cells are captured before they are overwritten; the returned SET_RECT
			// deep-clones them back.
			Matrix old = cellMatrix(cs, target);
			// SET_RECT copies the cells without adjusting the references in their expressions.
			putCells(cs, target, copyCells(m, cs, target, false));
			return newCmd(SET_RECT, target, old);
		}
		case PASTE: {
			CellSelection sel = (CellSelection) value;
			Matrix m = sel.matrix;
			CellRect target = new CellRect(rect.getBeginRow(), rect.getBeginCol(), m.getRowSize(), m.getColSize());
			Matrix old = cellMatrix(cs, target);
			putCells(cs, target, copyCells(m, cs, target, sel.isAdjustSelf()));
			// The undo is a SET_RECT, so undoing a paste restores the old cells without adjusting
			// their references.
			return newCmd(SET_RECT, target, old);
		}
		default:
			// For an unknown type nothing changes, and the result is a copy of the same command.
			return newCmd(type, rect, value);
		}
	}

	private AtomicDM newCmd(byte t, CellRect r, Object v) {
		AtomicDM a = new AtomicDM(control);
		a.setType(t);
		a.setRect(r);
		a.setValue(v);
		return a;
	}

	// 在row前插入行，row为行数加1时追加在后面
	private void insertRows(int row, int count) {
		// Example: with 10 rows, row 11 appends through addRow, while row 5 inserts before the
		// current row 5.
		if (row > control.dm.getRowCount()) control.addRow(count);
		else control.insertRow(row, count);
	}

	private void insertCols(int col, int count) {
		if (col > control.dm.getColCount()) control.addColumn(count);
		else control.insertColumn(col, count);
	}

	// 新插入的行列取模板的高度(宽度)和层次
	private void applyTemplate(Object head) {
		// Only the first template is used, so every inserted head gets the same height and level.
		// Without a non-empty list, the new heads keep whatever the control gave them.
		if (!(value instanceof List) || ((List) value).isEmpty()) return;
		Object t = ((List) value).get(0);
		if (head instanceof IRowCell && t instanceof IRowCell) {
			((IRowCell) head).setHeight(((IRowCell) t).getHeight());
			((IRowCell) head).setLevel(((IRowCell) t).getLevel());
		} else if (head instanceof IColCell && t instanceof IColCell) {
			((IColCell) head).setWidth(((IColCell) t).getWidth());
			((IColCell) head).setLevel(((IColCell) t).getLevel());
		}
	}

	// 区域中的单元格对象本身
	private static Matrix cellMatrix(CellSet cs, CellRect r) {
		Matrix m = new Matrix(r.getRowCount(), r.getColCount());
		for (int i = 0; i < r.getRowCount(); i++) {
			for (int j = 0; j < r.getColCount(); j++) {
				int row = r.getBeginRow() + i, col = r.getBeginCol() + j;
				// Positions beyond the current cell set are left null.
				if (row <= cs.getRowCount() && col <= cs.getColCount()) m.set(i, j, cs.getCell(row, col));
			}
		}
		return m;
	}

	/**
	 * 矩阵中单元格的拷贝，放到目标区域的位置上；adjust时表达式中的相对引用随位置移动
	 */
	private static Matrix copyCells(Matrix m, CellSet cs, CellRect target, boolean adjust) {
		Matrix copy = new Matrix(m.getRowSize(), m.getColSize());
		for (int i = 0; i < m.getRowSize(); i++) {
			for (int j = 0; j < m.getColSize(); j++) {
				Object o = m.get(i, j);
				// Entries that are not normal cells, including null, stay null, so putCells leaves
				// those target cells unchanged.
				if (!(o instanceof INormalCell)) continue;
				INormalCell src = (INormalCell) o;
				INormalCell nc = (INormalCell) src.deepClone();
				int row = target.getBeginRow() + i, col = target.getBeginCol() + j;
				// Only cells with a row above 0 are adjusted, by the target position minus the
				// source position. For example, a cell from (2,3) pasted at (5,3) shifts its
				// references by 3 rows and 0 columns.
				if (adjust && nc instanceof NormalCell && src.getRow() > 0) {
					cs.adjustCell(src.getCellSet(), (NormalCell) nc, row - src.getRow(), col - src.getCol());
				}
				copy.set(i, j, nc);
			}
		}
		return copy;
	}

	// 把矩阵中的单元格放到区域中，矩阵中为空的位置不变；放不下的部分忽略
	private static void putCells(CellSet cs, CellRect r, Matrix m) {
		for (int i = 0; i < m.getRowSize(); i++) {
			for (int j = 0; j < m.getColSize(); j++) {
				INormalCell nc = (INormalCell) m.get(i, j);
				int row = r.getBeginRow() + i, col = r.getBeginCol() + j;
				// Null entries and positions beyond the current size are skipped.
				if (nc == null || row > cs.getRowCount() || col > cs.getColCount()) continue;
				// The cell is given its new cell set and position before it is stored, so its own
				// row and column match its slot.
				nc.setCellSet(cs);
				nc.setRow(row);
				nc.setCol(col);
				cs.setCell(row, col, nc);
			}
		}
	}

	public String toString() {
		return "AtomicDM " + type + " " + rect;
	}
}
