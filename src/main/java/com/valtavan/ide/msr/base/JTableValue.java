/*
 * Rebuilds the model from scratch on every setValue and keeps the shown value for getValue.
 * Editing depends on a flag passed with each value, and copyValue exports the current model as
 * tab-separated text.
 */
package com.valtavan.ide.msr.base;

import com.valtavan.dm.DataStruct;
import com.valtavan.dm.Record;
import com.valtavan.dm.Sequence;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.swing.JTableEx;
import com.valtavan.ide.msr.resources.IdeMsrMessage;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;

/**
 * 显示一个值的表格：纯排列(序表)每条记录一行、每个字段一列，列号就是字段序号；
 * 记录一行；其它序列一列“成员”；其它值一个单元格
 */
public class JTableValue extends JTableEx {
  private static final long serialVersionUID = 1L;

  private Object value;
  private boolean editable = false;

  public JTableValue() {
    setRowHeight(22);
    getTableHeader().setReorderingAllowed(false);
  }

  /**
   * 显示值，不能编辑
   */
  public void setValue(Object value) {
    setValue(value, false);
  }

  /**
   * @param editable 是否可以编辑单元格；编辑只改表格，子类负责写回值
   */
  public void setValue(Object value, boolean editable) {
    // Commits any open cell edit before the model is replaced.
    acceptText();
    this.value = value;
    this.editable = editable;
    data.setRowCount(0);
    if (value == null) {
      // A null value empties the table completely, columns included.
      data.setColumnCount(0);
      return;
    }

    if (value instanceof Sequence) {
      Sequence seq = (Sequence) value;
      DataStruct ds = seq.dataStruct();
      if (ds != null) {
        String[] names = ds.getNormalFieldNames();
        data.setColumnIdentifiers(names);
        // Sequence positions start at 1, so the loop runs from 1 to length. Each member is cast to
        // Record, and its fields are read by position 0 to n-1 in the order of the field names.
        for (int i = 1; i <= seq.length(); i++) {
          Record r = (Record) seq.get(i);
          Object[] row = new Object[names.length];
          for (int c = 0; c < names.length; c++) {
            row[c] = r.getFieldValue(c);
          }
          data.addRow(row);
        }
      } else {
        data.setColumnIdentifiers(new Object[] {IdeMsrMessage.get().getMessage("jtablevalue.member")});
        for (int i = 1; i <= seq.length(); i++) {
          data.addRow(new Object[] {seq.get(i)});
        }
      }
    } else if (value instanceof Record) {
      Record r = (Record) value;
      String[] names = r.dataStruct().getNormalFieldNames();
      data.setColumnIdentifiers(names);
      Object[] row = new Object[names.length];
      for (int c = 0; c < names.length; c++) {
        row[c] = r.getFieldValue(c);
      }
      data.addRow(row);
    } else {
      data.setColumnIdentifiers(new Object[] {IdeMsrMessage.get().getMessage("jtablevalue.value")});
      data.addRow(new Object[] {value});
    }
  }

  public Object getValue() {
    return value;
  }

  public boolean isCellEditable(int row, int column) {
    // Editing needs both the flag from setValue and the base class's own permission.
    return editable && super.isCellEditable(row, column);
  }

  /**
   * 把表格的内容复制到剪贴板，列间用制表符、行间用换行分隔
   */
  public void copyValue() {
    StringBuffer sb = new StringBuffer();
    // The header line comes first, then each row starts with a newline, so there is no trailing
    // newline. Two columns a and b with one row 1, 2 give "a\tb\n1\t2".
    for (int c = 0; c < data.getColumnCount(); c++) {
      if (c > 0) sb.append('\t');
      sb.append(data.getColumnName(c));
    }
    for (int r = 0; r < data.getRowCount(); r++) {
      sb.append('\n');
      for (int c = 0; c < data.getColumnCount(); c++) {
        if (c > 0) sb.append('\t');
        // Cells are rendered through GM.renderValueText rather than toString.
        sb.append(GM.renderValueText(data.getValueAt(r, c)));
      }
    }
    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(sb.toString()), null);
  }
}
