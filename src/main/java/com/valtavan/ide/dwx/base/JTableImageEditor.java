/*
 * Supplies a table cell editor that draws the cell through JTableImageRenderer and hands back the
 * value it was given, since isCellEditable refuses every edit.
 */
package com.valtavan.ide.dwx.base;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * 属性表中树节点图标列的编辑器。节点的展开和收起由表格的单击处理，
 * 所以这一列从不进入编辑状态，编辑值就是原值。
 */
public class JTableImageEditor extends AbstractCellEditor implements TableCellEditor {
  private JTableImageRenderer renderer = new JTableImageRenderer();
  private Object value;

  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
                                               int row, int column) {
    this.value = value;
    // The cell is drawn as focused, by passing true for hasFocus.
    return renderer.getTableCellRendererComponent(table, value, isSelected, true, row, column);
  }

  public Object getCellEditorValue() {
    return value;
  }

  public boolean isCellEditable(EventObject e) {
    return false;
  }
}
