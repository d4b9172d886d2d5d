/*
 * Edits an ordered list of column names in a two-column table (index, name), with add, delete,
 * move-up and move-down icon buttons above it. Callers fill it with setColumns and read it back
 * with getColumns. They should call isColumnValid first, which rejects an empty list and lets the
 * table check the name column. Names for added rows come from GM.getTableUniqueName with the
 * prefix "col", the same call that getNewName uses.
 */
package com.valtavan.ide.tsx.base;

import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.swing.JTableEx;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class PanelColumnDefine extends JPanel {
  JLabel jLabel1 = new JLabel();
  JButton jBAdd = new JButton();
  JButton jBDelete = new JButton();
  JButton jBUp = new JButton();
  JButton jBDown = new JButton();

  /**
   * Model column positions, matching the order of the header string "Index,Column Name" given to
   * the table.
   */
  final byte COL_INDEX = 0, COL_NAME = 1;

  /**
   * Header text of the name column, also passed to verifyColumnData as the label of the column
   * being checked.
   */
  final String STR_NAME = "Column Name";

  private static final String COLUMN_PREFIX = "col"; //新增字段名

  JScrollPane jsp = new JScrollPane();
  JTableEx tableColumns = new JTableEx("Index," + STR_NAME);

  public PanelColumnDefine() {
    this.setLayout(new GridBagLayout());
    this.add(jLabel1, GM.getGBC(1, 1, true));
    this.add(jBAdd, GM.getGBC(1, 2));
    this.add(jBDelete, GM.getGBC(1, 3));
    this.add(jBUp, GM.getGBC(1, 4));
    this.add(jBDown, GM.getGBC(1, 5));

    // The table goes on the next grid row, spans five columns (the width of the label and four
    // buttons above it), and takes the spare space in both directions.
    GridBagConstraints gbc = GM.getGBC(2, 1, true, true);
    gbc.gridwidth = 5;
    jsp.getViewport().add(tableColumns);
    this.add(jsp, gbc);

    //缺省设置
    tableColumns.setRowHeight(20);

    //添加事件
    jBAdd.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The returned index of the new row is used to write its generated name into the name
        // column of the table's data model.
        int row = tableColumns.addRow();

        //生成唯一的新的字段名
        String name = GM.getTableUniqueName(tableColumns, COL_NAME, COLUMN_PREFIX);
        tableColumns.data.setValueAt(name, row, COL_NAME);
      }
    });
    jBDelete.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        tableColumns.deleteSelectedRows();
      }
    });
    jBUp.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        tableColumns.shiftUp();
      }
    });
    jBDown.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        tableColumns.shiftDown();
      }
    });

    //加工组件外形
    jBAdd.setToolTipText("Add");
    jBDelete.setToolTipText("Delete");
    jBUp.setToolTipText("Up");
    jBDown.setToolTipText("Down");

    jBAdd.setIcon(GM.getImageIcon("/com/valtavan/ide/common/resources/b_add.gif"));
    jBDelete.setIcon(GM.getImageIcon("/com/valtavan/ide/common/resources/b_delete.gif"));
    jBUp.setIcon(GM.getImageIcon("/com/valtavan/ide/common/resources/m_shiftup.gif"));
    jBDown.setIcon(GM.getImageIcon("/com/valtavan/ide/common/resources/m_shiftdown.gif"));

    // Minimum, preferred and maximum sizes are all set to 22 by 22, so the layout neither
    // stretches nor shrinks the icon buttons.
    Dimension d = new Dimension(22, 22);
    jBAdd.setMaximumSize(d);
    jBAdd.setMinimumSize(d);
    jBAdd.setPreferredSize(d);
    jBDelete.setMaximumSize(d);
    jBDelete.setMinimumSize(d);
    jBDelete.setPreferredSize(d);
    jBUp.setMaximumSize(d);
    jBUp.setMinimumSize(d);
    jBUp.setPreferredSize(d);
    jBDown.setMaximumSize(d);
    jBDown.setMinimumSize(d);
    jBDown.setPreferredSize(d);

    tableColumns.setIndexCol(COL_INDEX);

    jLabel1.setText("Columns");
  }

  /**
   * Returns one entry per row in row order, and an empty table gives a zero-length array. Each
   * name cell is cast to String.
   */
  public String[] getColumns() {
    final int count = tableColumns.getRowCount();
    String[] colNames = new String[count];
    for (int i = 0; i < count; i++) {
      colNames[i] = (String) tableColumns.data.getValueAt(i, COL_NAME);
    }
    return colNames;
  }

  /**
   * Builds a name the same way the Add button does, but adds no row.
   */
  public String getNewName(){
    return GM.getTableUniqueName(tableColumns, COL_NAME, COLUMN_PREFIX);
  }

  /**
   * Returns false after showing a message when there are no rows, false when verifyColumnData
   * rejects the name column, and true otherwise.
   */
  public boolean isColumnValid() {
    tableColumns.acceptText();
    if (tableColumns.getRowCount() == 0) {
      JOptionPane.showMessageDialog(GV.appFrame, "Table structure needs at least one field.");
      return false;
    }
    if (!tableColumns.verifyColumnData(COL_NAME, STR_NAME)) {
      return false;
    }
    return true;
  }

  public void reset() {
    tableColumns.acceptText();
    tableColumns.removeAllRows();
  }

  /**
   * Replaces all rows with cols, one row per entry in the same order, and cols must not be null.
   * Row i receives cols[i], so for ["a","b"] row 0 holds "a" and row 1 holds "b".
   */
  public void setColumns(String[] cols) {
    tableColumns.acceptText();
    tableColumns.removeAllRows();
    for (int i = 0; i < cols.length; i++) {
      tableColumns.addRow();
      tableColumns.data.setValueAt(cols[i], i, COL_NAME);
    }
    tableColumns.acceptText();
  }

  /**
   * JPanel.setEnabled does not reach child components, so each child is switched here as well.
   */
  public void setEnabled(boolean enabled) {
    jLabel1.setEnabled(enabled);
    jBAdd.setEnabled(enabled);
    jBDelete.setEnabled(enabled);
    jBUp.setEnabled(enabled);
    jBDown.setEnabled(enabled);
    jsp.setEnabled(enabled);
    tableColumns.setEnabled(enabled);
  }

}
