/*
 * Adapts the editing control's callbacks to a DMEditor. Typed text becomes a command list holding
 * the expression change and, when needed, a taller row. Width and height changes go through the
 * editor's selected columns or rows. Selection, double-click and right-click go to the editor's
 * IDMEditorListener when one is set. Selection callbacks write the editor's selectedRects,
 * selectedRows, selectedCols and selectState directly, so the page sees them already updated when
 * selectStateChanged fires.
 */
package com.valtavan.ide.olap.dm;

import com.valtavan.cellset.INormalCell;
import com.valtavan.cellset.IRowCell;
import com.valtavan.common.Area;
import com.valtavan.common.CellLocation;
import com.valtavan.ide.common.ConfigOptions;
import com.valtavan.ide.common.GC;
import com.valtavan.ide.common.control.CellRect;
import com.valtavan.ide.olap.dm.control.CellSetParser;
import com.valtavan.ide.olap.dm.control.ControlUtils;
import com.valtavan.ide.olap.dm.control.EditControl;
import com.valtavan.ide.olap.dm.control.EditorListener;
import com.valtavan.olap.model.CubeCell;

import java.awt.Font;
import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * 把多维编辑控件的事件转给编辑器：输入的文字、行高列宽的改变由编辑器执行，
 * 选择的改变、右击和双击转给编辑器的侦听器(所在的页)
 */
public class DMControlListener implements EditorListener {
	/**
	 * The editor whose commands, selection fields and page listener every callback works on; it is
	 * set once in the constructor.
	 */
	private DMEditor editor;

	public DMControlListener(DMEditor editor) {
		this.editor = editor;
	}

	public DMEditor getEditor() {
		return editor;
	}

	/**
	 * 输入的文字作为单元格的表达式，文字高出行高时行高随之加大
	 */
	public void cellTextInput(int row, int col, String text) {
		INormalCell nc = editor.getComponent().getCellSet().getCell(row, col);
		// Both commands go into one list so that executeCmds runs the expression change and the
		// row-height change together.
		Vector cmds = new Vector();
		AtomicCell ac = new AtomicCell(nc);
		ac.setProperty(AtomicCell.CELL_EXP);
		ac.setValue(text);
		cmds.add(ac);
		// Measured with the new text before it is applied; null when the row already fits or no
		// growth is wanted.
		ac = getCellHeightCmd((EditControl) editor.getComponent(), row, col, text);
		if (ac != null) {
			cmds.add(ac);
		}
		editor.executeCmds(cmds);
	}

	/**
	 * 单元格放不下文字时加大行高的命令；格子在隐藏的行列或跨行的合并区中时不调整
	 * @return 不需要调整时返回null
	 */
	public static AtomicCell getCellHeightCmd(EditControl control, int row, int col, String text) {
		// Empty or null text never enlarges a row.
		if (text == null || text.length() == 0) return null;
		CellSetParser parser = new CellSetParser(control.getCellSet());
		if (!parser.isRowVisible(row) || !parser.isColVisible(col)) return null;
		Area merged = parser.getInMergedArea(row, col, control.getMergedAreas());
		// Only a merged area spanning more than one row is skipped; one spanning several columns
		// on a single row is measured across all its columns.
		if (merged != null && merged.getBeginRow() != merged.getEndRow()) return null;

		float width = 0;
		// A cell merged across columns 60 and 40 wide gets a width of 100; an unmerged cell uses
		// its own column only.
		int c1 = merged == null ? col : merged.getBeginCol(), c2 = merged == null ? col : merged.getEndCol();
		for (int c = c1; c <= c2; c++) width += parser.getColWidth(c);
		INormalCell nc = control.getCellSet().getCell(row, col);
		Font font = nc instanceof CubeCell ? ((CubeCell) nc).getTemplet().getFont() : GC.font;
		// Two pixels are taken off the width before wrapping, so text is measured as if the cell
		// were slightly narrower.
		float h = ControlUtils.getStringHeight(text, width - 2, font);
		IRowCell rc = control.getCellSet().getRowCell(row);
		// No command when the wrapped text already fits the current row height, or when the
		// configured adjust type equals TYPE_DEFAULT_SIZE.
		if (h <= rc.getHeight() || ConfigOptions.iAdjustType.byteValue() == ConfigOptions.TYPE_DEFAULT_SIZE) {
			return null;
		}

		AtomicCell ac = new AtomicCell(rc);
		ac.setProperty(AtomicCell.ROW_HEIGHT);
		// The height is rounded up, so a wrapped height of 37.2 sets the row to 38.
		ac.setValue(new Float((float) Math.ceil(h)));
		return ac;
	}

	/**
	 * 分析IDE没有显示编辑中文字的属性条，输入中的文字留在编辑框里
	 */
	public void editorInputing(String text) {
	}

	public void columnWidthChange(Vector cols, float newWidth) {
		// setColumnWidth作用于编辑器的选中列，所以先把要调整的列交给它
		editor.selectedCols = cols;
		editor.setColumnWidth(newWidth);
	}

	public void rowHeightChange(Vector rows, float newHeight) {
		// Rows are stored before setRowHeight is called, in the same order as the column case
		// above.
		editor.selectedRows = rows;
		editor.setRowHeight(newHeight);
	}

	/**
	 * 选择改变后更新编辑器的选中区域和选择状态：-1没有选择，1单元格，2全部，3整行，4整列
	 */
	public void regionsSelect(Vector areas, Vector rows, Vector cols, boolean selectedAll, boolean keyEvent) {
		// The old rectangles are dropped first, and null entries in areas are skipped, so an areas
		// list holding only nulls leaves selectState at -1.
		editor.selectedRects.clear();
		for (int i = 0; i < areas.size(); i++) {
			Area a = (Area) areas.get(i);
			if (a != null) {
				editor.selectedRects.add(new CellRect(a));
			}
		}
		editor.selectedRows = rows;
		editor.selectedCols = cols;

		// The checks run in this order, so select-all wins over columns, and whole columns win
		// over whole rows when both vectors are non-empty.
		if (editor.selectedRects.isEmpty()) {
			editor.selectState = -1;
		} else if (selectedAll) {
			editor.selectState = 2;
		} else if (cols.size() > 0) {
			editor.selectState = 4;
		} else if (rows.size() > 0) {
			editor.selectState = 3;
		} else {
			editor.selectState = 1;
		}

		// The page is notified only after all selection fields are set.
		IDMEditorListener listener = editor.getDMListener();
		if (listener != null) {
			listener.selectStateChanged(editor.selectState, keyEvent);
		}
	}

	/**
	 * 双击单元格：编辑器有侦听器时交给它，否则打开表达式编辑对话框
	 */
	public void doubleClicked(MouseEvent e) {
		IDMEditorListener listener = editor.getDMListener();
		// Without a page listener, a double-click opens the expression dialog with no hit test.
		if (listener == null) {
			editor.dialogExpEditor();
			return;
		}
		// The mouse point is mapped through the content panel's cell layout; a point outside every
		// cell is ignored.
		CellLocation pos = ControlUtils.lookupCellPosition(e.getX(), e.getY(), editor.getComponent().getContentPanel());
		if (pos != null) {
			listener.doubleClicked(pos.getRow(), pos.getCol());
		}
	}

	public void rightClicked(MouseEvent e, int clickPlace) {
		// clickPlace is not used; the popup position is the event's own component and coordinates.
		IDMEditorListener listener = editor.getDMListener();
		if (listener != null) {
			listener.rightClicked(e.getComponent(), e.getX(), e.getY());
		}
	}

	/**
	 * 分析页不跟踪鼠标的位置
	 */
	public void mouseMove(int row, int col) {
	}

	/**
	 * 内容面板随滚动条自己重画，编辑器不需要处理
	 */
	public void scrollBarMoved() {
	}
}
