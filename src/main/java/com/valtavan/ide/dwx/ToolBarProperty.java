/*
 * Mirrors the design editor's selection into the property bar, showing the selected range's name
 * and the display cell's expression. Text typed in the bar is sent back as the cell value.
 * b_PreventAction is raised around each programmatic text change and then restored to its earlier
 * value. GVPrjx.cmdSender marks changes made from this bar.
 */
package com.valtavan.ide.dwx;

import com.valtavan.cellset.datalist.NormalCell;
import com.valtavan.common.IByteMap;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.control.CellRect;
import com.valtavan.ide.dwx.control.edit.DwxEditor;
import com.valtavan.ide.prjx.GVPrjx;
import com.valtavan.ide.prjx.ToolBarPropertyBase;

import javax.swing.SwingUtilities;

/**
 * 数据清单设计界面的属性条：所选区域的名字和显示格子的表达式，
 * 在这里修改的文字作为所选格子的表达式
 */
public class ToolBarProperty extends ToolBarPropertyBase {

  /**
   * 按当前编辑器的选择刷新；修改来自本条时不刷新，以免覆盖正在输入的文字
   */
  public void refresh() {
    if (GVPrjx.cmdSender == this) return;
    DwxEditor editor = GVDwx.dwxEditor;
    if (editor == null) {
      initProperties();
      return;
    }
    boolean old = b_PreventAction;
    b_PreventAction = true;
    CellRect rect = editor.getSelectedRect();
    String name = "";
    if (rect != null) {
      // The name is the begin cell's id; a '-' and the end cell's id are added only when the range
      // spans more than one row or column, and no selection gives an empty name.
      name = GM.getCellID(rect.getBeginRow(), rect.getBeginCol());
      if (rect.getRowCount() > 1 || rect.getColCount() > 1) {
        name += "-" + GM.getCellID(rect.getEndRow(), rect.getEndCol());
      }
    }
    cellName.setText(name);
    NormalCell nc = editor.getDisplayCell();
    String exp = nc == null ? null : nc.getExpString();
    setTextEditorText(exp == null ? "" : exp);
    b_PreventAction = old;
  }

  public void refresh(byte selectState, IByteMap values) {
    this.selectState = selectState;
    refresh();
  }

  public void setTextEditorText(String text) {
    boolean old = b_PreventAction;
    b_PreventAction = true;
    cellExp.setText(text);
    // Comparing first avoids resetting the editor, and its caret, when it already holds the same
    // string.
    if (!textEditor.getText().equals(text)) textEditor.setText(text);
    b_PreventAction = old;
  }

  /**
   * 编辑窗口中的文字作为所选各格子的表达式；由延时线程调用，转到界面线程执行
   */
  public void textEdited() {
    final String text = textEditor.getText();
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        DwxEditor editor = GVDwx.dwxEditor;
        if (editor == null) return;
        GVPrjx.cmdSender = ToolBarProperty.this;
        cellExp.setText(text);
        if (editor.setProperty((byte) 1, AtomicCell.CELL_VALUE, text, true)) {
          editor.getComponent().reloadEditorText();
        }
      }
    });
  }
}
