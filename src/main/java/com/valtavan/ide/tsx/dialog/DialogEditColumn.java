/*
 * Modal dialog that shows a table's column layout as rows of an editable grid and turns the edited
 * rows back into a new table. setTable must run first: it stores the table and lists normal fields
 * (null expression, source set to their own name), then computed columns (expression, no source).
 * Add, Delete, Up and Down edit the rows, and OK closes only when check passes. The caller then
 * reads getOption and, on OK, calls getTable, which builds normal columns from their source fields
 * and computed columns from their expressions.
 */
package com.valtavan.ide.tsx.dialog;

import com.valtavan.common.StringUtils;
import com.valtavan.dm.DataStruct;
import com.valtavan.dm.Table;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.swing.JTableEx;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashSet;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * 定义表网格的列：普通列可改名、增删和换位置，数据随列名带过去；
 * 计算列(别名列)由表达式算出，表达式列为空的是普通列
 */
public class DialogEditColumn extends JDialog {
  /**
   * Model columns: the name, the expression of a computed column, and the source field a normal
   * column takes its values from (hidden, null for a new column).
   */
  private static final int COL_NAME = 0, COL_EXP = 1, COL_SRC = 2;

  private JTableEx tableCols = new JTableEx(new String[] {"Column Name", "Expression", "Source"});
  private JButton buttonAdd = new JButton("Add");
  private JButton buttonCompute = new JButton("Add computed");
  private JButton buttonDelete = new JButton("Delete");
  private JButton buttonUp = new JButton("Up");
  private JButton buttonDown = new JButton("Down");
  private JButton buttonOK = new JButton("OK");
  private JButton buttonCancel = new JButton("Cancel");
  private Table table;
  /**
   * Stays -1 after Cancel or window close; OK sets it to 0 once the names are valid.
   */
  private int option = JOptionPane.CLOSED_OPTION;

  public DialogEditColumn() {
    super(GV.appFrame, "Columns", true);
    tableCols.setColumnVisible("Source", false);
    JPanel edit = new JPanel(new GridLayout(0, 1, 2, 2));
    edit.add(buttonAdd);
    edit.add(buttonCompute);
    edit.add(buttonDelete);
    edit.add(buttonUp);
    edit.add(buttonDown);
    JPanel east = new JPanel(new BorderLayout());
    east.add(edit, BorderLayout.NORTH);
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(buttonOK);
    buttons.add(buttonCancel);
    getContentPane().add(new JScrollPane(tableCols), BorderLayout.CENTER);
    getContentPane().add(east, BorderLayout.EAST);
    getContentPane().add(buttons, BorderLayout.SOUTH);

    buttonAdd.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        addColumn(false);
      }
    });
    buttonCompute.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        addColumn(true);
      }
    });
    buttonDelete.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        tableCols.deleteSelectedRows();
      }
    });
    buttonUp.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        tableCols.shiftUp();
      }
    });
    buttonDown.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        tableCols.shiftDown();
      }
    });
    buttonOK.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // acceptText runs before check because check reads the grid's model, tableCols.data,
        // directly.
        tableCols.acceptText();
        String msg = check();
        // On a failed check the dialog stays open and option keeps CLOSED_OPTION, so the user can
        // correct the row named in the message.
        if (msg != null) {
          JOptionPane.showMessageDialog(DialogEditColumn.this, msg);
          return;
        }
        option = JOptionPane.OK_OPTION;
        close();
      }
    });
    buttonCancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        close();
      }
    });
    // Closing the window goes through close just like Cancel, so the window size is saved and
    // option stays CLOSED_OPTION.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        close();
      }
    });
    setSize(460, 320);
    GM.centerWindow(this);
    GM.setDialogDefaultButton(this, buttonOK, buttonCancel);
  }

  private void addColumn(boolean compute) {
    String name = GM.getTableUniqueName(tableCols, COL_NAME, "col");
    // A computed row starts with an empty expression, not null, because check and getTable treat a
    // null expression as a normal column; check then refuses the row until an expression is typed.
    // A new normal row has a null source, so getTable takes no data for it from the old table.
    tableCols.addRow(new Object[] {name, compute ? "" : null, null});
  }

  private void close() {
    // Every way out (OK after a passing check, Cancel, the window's close button) comes here, so
    // the window dimension is saved each time before dispose.
    GM.setWindowDimension(this);
    dispose();
  }

  /**
   * @return 列定义不对时的提示，对时返回null
   */
  private String check() {
    // Rows are checked in grid order and the first failure is returned. Names are compared with
    // equals through the HashSet. normal counts the rows whose expression is null.
    HashSet names = new HashSet();
    int normal = 0;
    for (int r = 0; r < tableCols.getRowCount(); r++) {
      Object name = tableCols.data.getValueAt(r, COL_NAME);
      if (!StringUtils.isValidString(name)) return "Row " + (r + 1) + " has no column name.";
      if (!names.add(name)) return "The column name " + name + " is repeated.";
      Object exp = tableCols.data.getValueAt(r, COL_EXP);
      if (exp == null) normal++;
      else if (!StringUtils.isValidString(exp)) return "The computed column " + name + " has no expression.";
    }
    // Example: a grid whose only two rows are both computed gets through the loop with normal at 0
    // and receives this message.
    return normal == 0 ? "Table structure needs at least one field." : null;
  }

  /**
   * 列出表的普通列和计算列
   */
  public void setTable(Table table) {
    this.table = table;
    tableCols.removeAllRows();
    DataStruct ds = table.dataStruct();
    String[] fields = ds.getNormalFieldNames();
    for (int i = 0; i < fields.length; i++) {
      // The source is the current field name, so a row that is renamed or moved still takes its
      // data from the same original field in getTable.
      tableCols.addRow(new Object[] {fields[i], null, fields[i]});
    }
    String[] aliases = ds.getAliasNames();
    String[] exps = ds.getAliasExpStrings();
    // aliases may be null. exps is read at the same index, so it must be at least as long.
    for (int i = 0; aliases != null && i < aliases.length; i++) {
      tableCols.addRow(new Object[] {aliases[i], exps[i], null});
    }
  }

  /**
   * 按定义重新组织的表，原表不变；普通列的数据按原列名带过来
   */
  public Table getTable() {
    // Reads the table stored by setTable, so setTable must have been called first.
    Table t = (Table) table.dup("t");
    // names and srcs stay parallel, as do aliases and exps, each in grid order, so the column
    // order of the result follows the rows.
    ArrayList names = new ArrayList(), srcs = new ArrayList();
    ArrayList aliases = new ArrayList(), exps = new ArrayList();
    for (int r = 0; r < tableCols.getRowCount(); r++) {
      Object exp = tableCols.data.getValueAt(r, COL_EXP);
      if (exp == null) {
        names.add(tableCols.data.getValueAt(r, COL_NAME));
        srcs.add(tableCols.data.getValueAt(r, COL_SRC));
      } else {
        aliases.add(tableCols.data.getValueAt(r, COL_NAME));
        exps.add(exp);
      }
    }
    // Normal columns are matched to their source names, where a null source marks a column added
    // in this dialog. Computed columns are then defined through dsc with their expressions.
    t.alter((String[]) names.toArray(new String[names.size()]),
            (String[]) srcs.toArray(new String[srcs.size()]));
    t.dsc((String[]) aliases.toArray(new String[aliases.size()]),
          (String[]) exps.toArray(new String[exps.size()]));
    return t;
  }

  public int getOption() {
    return option;
  }
}
