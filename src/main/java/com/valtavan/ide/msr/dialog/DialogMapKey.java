/*
 * Table dialog that pairs each primary key field, shown read-only, with a chosen source field.
 * setConfig builds one row per key, verify requires a source in every row, and getColNames returns
 * the sources in key order, so index i of the result belongs to pks[i].
 */
package com.valtavan.ide.msr.dialog;

import com.valtavan.common.StringUtils;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.swing.JTableEx;
import com.valtavan.ide.msr.resources.IdeMsrMessage;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

/**
 * 主键映射：为层次序列的每个主键字段选一个源字段
 */
public class DialogMapKey extends DialogMsrBase {
  /**
   * Column 0 is the index column, so the key and source columns sit at 1 and 2.
   */
  private final byte colKey = 1;
  private final byte colSrc = 2;
  private final String srcTitle = mm.getMessage("paneldimtable.field");
  private JTableEx table = new JTableEx(mm.getMessage("panelmsr.index") + ","
      + mm.getMessage("dialogmapkey.pk") + "," + srcTitle);

  public DialogMapKey() {
    super(IdeMsrMessage.get().getMessage("dialogmapkey.title"));
    table.setIndexCol(0);
    table.setRowHeight(22);
    table.setStatic(true);
    table.setColumnEditable(colKey, false);
    table.getTableHeader().setReorderingAllowed(false);
    getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
    setSize(400, 300);
    GM.centerWindow(this);
  }

  /**
   * @param pks 层次序列的主键字段
   * @param srcCols 已选的源字段，与主键依次对应，可为null
   * @param cols 可选的源字段
   */
  public void setConfig(String[] pks, String[] srcCols, Vector cols) {
    // Rows from a previous call are removed first. When cols is null, setColumnDropDown is not
    // called again, so any drop-down from an earlier call is left untouched.
    table.removeAllRows();
    if (cols != null) {
      table.setColumnDropDown(colSrc, cols, cols, true);
    }
    if (pks == null) return;
    for (int i = 0; i < pks.length; i++) {
      int r = table.addRow();
      table.data.setValueAt(pks[i], r, colKey);
      // Missing entries leave the source blank. For example, 3 keys with 2 source fields give an
      // empty third row, which verify then reports as row 3.
      if (srcCols != null && i < srcCols.length) {
        table.data.setValueAt(srcCols[i], r, colSrc);
      }
    }
  }

  boolean verify() {
    table.acceptText();
    for (int i = 0; i < table.getRowCount(); i++) {
      if (!StringUtils.isValidString(table.data.getValueAt(i, colSrc))) {
        JOptionPane.showMessageDialog(GV.appFrame, mm.getMessage("panelmsr.emptymapfield", (i + 1) + ""));
        return false;
      }
    }
    return true;
  }

  /**
   * @return 与主键依次对应的源字段
   */
  public String[] getColNames() {
    // Commits an open cell edit so the last typed source is included.
    table.acceptText();
    String[] names = new String[table.getRowCount()];
    for (int i = 0; i < names.length; i++) {
      names[i] = (String) table.data.getValueAt(i, colSrc);
    }
    return names;
  }
}
