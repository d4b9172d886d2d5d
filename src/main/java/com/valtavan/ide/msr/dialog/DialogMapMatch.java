/*
 * Table dialog that pairs each target dimension level, shown read-only, with a source level picked
 * from a drop-down. setMatch fills one row per target level and preselects a source level of the
 * same name, verify requires every row to have a source, and getMatchCols returns the choices in
 * target-level order.
 */
package com.valtavan.ide.msr.dialog;

import com.valtavan.common.StringUtils;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.swing.JTableEx;
import com.valtavan.ide.msr.resources.IdeMsrMessage;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

/**
 * 按层匹配：为目标维的每一层选一个源维的层，层值相同的成员对应起来
 */
public class DialogMapMatch extends DialogMsrBase {
  private final byte colTar = 1;
  private final byte colSrc = 2;
  private JTableEx table = new JTableEx(mm.getMessage("panelmsr.index") + ","
      + mm.getMessage("panelmsr.tarlayer") + "," + mm.getMessage("panelmsr.srclayer"));

  public DialogMapMatch() {
    super(IdeMsrMessage.get().getMessage("paneldimmap.match"));
    table.setIndexCol(0);
    table.setRowHeight(22);
    table.setStatic(true);
    table.setColumnEditable(colTar, false);
    table.getTableHeader().setReorderingAllowed(false);
    getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
    setSize(400, 300);
    GM.centerWindow(this);
  }

  /**
   * 同名的层预先对应上
   * @param tarLevels 目标维的层
   * @param srcLevels 源维的层
   */
  public void setMatch(String[] tarLevels, String[] srcLevels) {
    table.removeAllRows();
    // A null source list gives an empty drop-down. The list is copied into a Vector for the
    // drop-down, while the original list serves the name lookup below.
    List src = srcLevels == null ? new Vector() : Arrays.asList(srcLevels);
    Vector v = new Vector(src);
    table.setColumnDropDown(colSrc, v, v);
    if (tarLevels == null) return;
    for (int i = 0; i < tarLevels.length; i++) {
      int r = table.addRow();
      table.data.setValueAt(tarLevels[i], r, colTar);
      // Only an exact name match is preselected. For example, target levels year and month with
      // source levels year and quarter preselect year for row 1 and leave row 2 empty, so verify
      // stops at row 2.
      if (src.contains(tarLevels[i])) table.data.setValueAt(tarLevels[i], r, colSrc);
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
   * @return 与目标维各层依次对应的源维的层
   */
  public String[] getMatchCols() {
    // Commits an open edit so the last choice is read.
    table.acceptText();
    String[] cols = new String[table.getRowCount()];
    for (int i = 0; i < cols.length; i++) {
      cols[i] = (String) table.data.getValueAt(i, colSrc);
    }
    return cols;
  }
}
