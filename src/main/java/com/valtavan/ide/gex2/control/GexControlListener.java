package com.valtavan.ide.gex2.control;

import com.valtavan.cellset.datacalc.CalcNormalCell;
import com.valtavan.cellset.datacalc.CalcRowCell;
import com.valtavan.common.Area;
import com.valtavan.ide.common.ConfigOptions;
import com.valtavan.ide.common.control.CellRect;
import com.valtavan.ide.common.control.IEditorListener;
import com.valtavan.ide.gex2.AtomicCell;
import com.valtavan.ide.prjx.GVPrjx;

import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * 把网格控件的事件转给编辑器：输入的文字、行高列宽的改变经编辑器的命令执行(可撤销)，
 * 选择的改变和右击转给编辑器的侦听器(网格页)
 */
public class GexControlListener implements EditorListener {
	private GexEditor editor;

	public GexControlListener(GexEditor editor) {
		this.editor = editor;
	}

	public GexEditor getEditor() {
		return editor;
	}

	/**
	 * 输入的文字作为单元格的表达式，文字高出行高时行高随之加大，一起作为一步撤销
	 */
	public void cellTextInput(int row, int col, String text) {
		CalcNormalCell nc = editor.getComponent().getCellSet().getCell(row, col);
		Vector cmds = new Vector();
		AtomicCell ac = new AtomicCell(nc);
		ac.setProperty(AtomicCell.CELL_EXP);
		ac.setValue(text);
		cmds.add(ac);
		ac = getCellHeightCmd((EditControl) editor.getComponent(), row, col, text);
		if (ac != null) {
			cmds.add(ac);
		}
		editor.executeCmd(cmds);
	}

	/**
	 * 单元格放不下文字时加大行高的命令；格子在隐藏的行列或跨行的合并区中时不调整
	 * @return 不需要调整时返回null
	 */
	public static AtomicCell getCellHeightCmd(EditControl control, int row, int col, String text) {
		if (text == null || text.length() == 0) return null;
		CellSetParser parser = new CellSetParser(control.getCellSet());
		if (!parser.isRowVisible(row) || !parser.isColVisible(col)) return null;
		Area merged = parser.getMergedArea(row, col);
		if (merged != null && merged.getBeginRow() != merged.getEndRow()) return null;

		// 允许文字显示到格子外时只按换行符分行
		float width = ConfigOptions.bDispOutCell ? Float.MAX_VALUE
				: parser.getMergedWidth(row, col, false, 1) - parser.getIndent(row, col) - 2;
		float h = ControlUtils.getStringHeight(text, width, parser.getFont(row, col));
		CalcRowCell rc = control.getCellSet().getCalcRowCell(row);
		if (h <= rc.getHeight()) return null;

		AtomicCell ac = new AtomicCell(rc);
		ac.setProperty(AtomicCell.ROW_HEIGHT);
		ac.setValue(new Float((float) Math.ceil(h)));
		return ac;
	}

	/**
	 * 编辑框中正在输入的文字同时显示在属性工具条上
	 */
	public void editorInputing(String text) {
		if (GVPrjx.toolBarProperty != null) {
			GVPrjx.toolBarProperty.setTextEditorText(text);
		}
	}

	public void columnWidthChange(Vector cols, float newWidth) {
		// setColumnWidth作用于编辑器的选中列，所以先把要调整的列交给它
		editor.selectedCols = cols;
		editor.setColumnWidth(newWidth);
	}

	public void rowHeightChange(Vector rows, float newHeight) {
		editor.selectedRows = rows;
		editor.setRowHeight(newHeight);
	}

	/**
	 * 选择改变后更新编辑器的选中区域和选择状态：-1没有选择，1单元格，2全部，3整行，4整列
	 */
	public void regionsSelect(Vector areas, Vector rows, Vector cols, boolean selectedAll, boolean keyEvent) {
		editor.selectedRects.clear();
		for (int i = 0; i < areas.size(); i++) {
			Area a = (Area) areas.get(i);
			if (a != null) {
				editor.selectedRects.add(new CellRect(a));
			}
		}
		editor.selectedRows = rows;
		editor.selectedCols = cols;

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

		IEditorListener listener = editor.getGexListener();
		if (listener != null) {
			listener.selectStateChanged(editor.selectState, keyEvent);
		}
	}

	/**
	 * 双击单元格打开表达式编辑对话框
	 */
	public void doubleClicked(MouseEvent e) {
		editor.dialogExpEditor();
	}

	public void rightClicked(MouseEvent e, int clickPlace) {
		IEditorListener listener = editor.getGexListener();
		if (listener != null) {
			listener.rightClicked(e.getComponent(), e.getX(), e.getY());
		}
	}

	/**
	 * 网格页不跟踪鼠标的位置
	 */
	public void mouseMove(int row, int col) {
	}

	/**
	 * 内容面板随滚动条自己重画，编辑器不需要处理
	 */
	public void scrollBarMoved() {
	}
}
