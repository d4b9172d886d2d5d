package com.valtavan.ide.dwx.control.edit;

import com.valtavan.app.dwx.DataListParser;
import com.valtavan.cellset.BaseCell;
import com.valtavan.common.Area;
import com.valtavan.common.StringUtils;
import com.valtavan.ide.common.control.CellRect;
import com.valtavan.ide.common.control.ControlUtilsBase;
import com.valtavan.ide.common.control.IEditorListener;
import com.valtavan.ide.dwx.AtomicCell;
import com.valtavan.ide.prjx.GVPrjx;

import java.awt.Font;
import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * 把设计网格的事件转为编辑器的原子命令，并把选择状态通知给页面
 */
public class DwxControlListener implements EditorListener {
  private DwxEditor editor;

  public DwxControlListener(DwxEditor editor) {
    this.editor = editor;
  }

  public DwxEditor getEditor() {
    return editor;
  }

  /**
   * 输入的文字作为格子的表达式，需要时同时加高所在的行
   */
  public void cellTextInput(int row, int col, String text) {
    EditControl control = (EditControl) editor.getComponent();
    Vector cmds = new Vector();
    AtomicCell ac = new AtomicCell(control.dataList.getCell(row, col));
    ac.setProperty(AtomicCell.CELL_VALUE);
    ac.setExp(text);
    cmds.add(ac);
    ac = getCellHeightCmd(control, row, col, text);
    if (ac != null) cmds.add(ac);
    editor.executeCmd(cmds);
  }

  /**
   * 文字放不下时把行加高的命令
   * @return 行高已够、文字为空、行隐藏或是合并格时为null
   */
  public static AtomicCell getCellHeightCmd(EditControl control, int row, int col, String text) {
    if (!StringUtils.isValidString(text)) return null;
    DataListParser parser = new DataListParser(control.dataList, true);
    if (!parser.isRowVisible(row) || parser.isMerged(row, col)) return null;
    BaseCell cell = parser.getCell(row, col);
    Font font = parser.getFont(row, col);
    // Wrapped text breaks at the column width, other text only at its line breaks.
    int width = cell.isTextWrap() ? parser.getColWidth(col) - 2 * parser.getIndent(row, col) - 4
        : Integer.MAX_VALUE / 2;
    float h = ControlUtilsBase.getStringHeight(text, Math.max(width, 1), font) + 4;
    if (h <= control.dataList.getRowCell(row).getHeight()) return null;
    AtomicCell ac = new AtomicCell(control.dataList.getRowCell(row));
    ac.setProperty(AtomicCell.ROW_HEIGHT);
    ac.setValue(new Float((float) Math.ceil(h)));
    return ac;
  }

  public void columnWidthChange(Vector vectColumn, float width) {
    ControlUtilsBase.clearWrapBuffer();
    // setColumnWidth works on the editor's selected columns.
    editor.selectedCols = vectColumn;
    editor.setColumnWidth(width);
  }

  public void rowHeightChange(Vector vectRow, float height) {
    ControlUtilsBase.clearWrapBuffer();
    editor.selectedRows = vectRow;
    editor.setRowHeight(height);
  }

  /**
   * 选择状态：-1没有选择，2选中全部，4整列，3整行，1格子区域
   */
  public void regionsSelect(Vector vectRegion, Vector selectedRows, Vector selectedColumns,
                            boolean selectedAll, boolean keyEvent) {
    editor.selectedRects.clear();
    for (int i = 0; i < vectRegion.size(); i++) {
      Area a = (Area) vectRegion.get(i);
      if (a != null) editor.selectedRects.add(new CellRect(a));
    }
    editor.selectedCols = selectedColumns;
    editor.selectedRows = selectedRows;
    if (vectRegion.isEmpty()) editor.selectState = -1;
    else if (selectedAll) editor.selectState = 2;
    else if (selectedColumns.size() > 0) editor.selectState = 4;
    else if (selectedRows.size() > 0) editor.selectState = 3;
    else editor.selectState = 1;

    IEditorListener listener = editor.getGexListener();
    if (listener != null) listener.selectStateChanged(editor.selectState, keyEvent);
  }

  public void rightClicked(MouseEvent e, int clickPlace) {
    IEditorListener listener = editor.getGexListener();
    if (listener != null) listener.rightClicked(e.getComponent(), e.getX(), e.getY());
  }

  /**
   * 双击格子开始在格子中编辑
   */
  public void doubleClicked(MouseEvent e) {
    ContentPanel panel = editor.getComponent().getContentPanel();
    if (panel != null && panel.getEditor() != null && panel.getEditor().isVisible()) {
      panel.getEditor().requestFocus();
    }
  }

  /**
   * 正在输入的文字同时显示在属性条上
   */
  public void editorInputing(String text) {
    if (GVPrjx.toolBarProperty != null) GVPrjx.toolBarProperty.setTextEditorText(text);
  }

  public void mouseMove(int row, int col) {
  }

  public void scrollBarMoved() {
  }
}
