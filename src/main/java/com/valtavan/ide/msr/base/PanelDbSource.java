/*
 * A grid form for a database source. Row 1 holds the source and table combos, with an optional
 * component in column 5. Row 2 holds the condition field across columns 2 to 4, and addRow appends
 * further rows below in the same shape. The combo lists are reloaded from GV.dsModel and GMMsr.
 * While that happens, refreshing is true, so outside listeners can tell programmatic changes from
 * user choices.
 */
package com.valtavan.ide.msr.base;

import com.valtavan.common.MessageManager;
import com.valtavan.common.StringUtils;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.swing.JComboBoxEx;
import com.valtavan.ide.msr.GMMsr;
import com.valtavan.ide.msr.resources.IdeMsrMessage;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * 数据库的数据源：数据源、表(都可以输入)和条件。数据源和表的列表取自连接着的数据源，
 * 列表重填时isRefreshing为true，下拉框的侦听器此时不必响应
 */
public class PanelDbSource extends JPanel {
  private static final long serialVersionUID = 1L;

  public JComboBoxEx comboDb = new JComboBoxEx();
  public JComboBoxEx comboTable = new JComboBoxEx();
  public JTextField textWhere = new JTextField();
  private MessageManager mm = IdeMsrMessage.get();
  private boolean refreshing = false;
  /**
   * The last used grid row. It starts at 2 for the two rows built in the constructor, so the first
   * addRow uses row 3.
   */
  private int rows = 2;

  /**
   * @param tail 放在表后面的组件，可为null
   */
  public PanelDbSource(JComponent tail) {
    super(new GridBagLayout());
    comboDb.setEditable(true);
    comboTable.setEditable(true);
    add(new JLabel(mm.getMessage("sheetmsr.db")), GM.getGBC(1, 1));
    add(comboDb, GM.getGBC(1, 2, true));
    add(new JLabel(mm.getMessage("sheetmsr.tableview")), GM.getGBC(1, 3));
    add(comboTable, GM.getGBC(1, 4, true));
    if (tail != null) add(tail, GM.getGBC(1, 5));
    add(new JLabel(mm.getMessage("sheetmsr.where")), GM.getGBC(2, 1));
    GridBagConstraints gbc = GM.getGBC(2, 2, true);
    // Spans columns 2 to 4, under the source combo, the table label and the table combo.
    gbc.gridwidth = 3;
    add(textWhere, gbc);
  }

  /**
   * 在下面加一行
   * @param labelKey 说明文字的资源名
   * @param c 占数据源到表的宽度
   * @param tail 放在行尾的组件，可为null
   */
  public void addRow(String labelKey, JComponent c, JComponent tail) {
    rows++;
    add(new JLabel(mm.getMessage(labelKey)), GM.getGBC(rows, 1));
    GridBagConstraints gbc = GM.getGBC(rows, 2, true);
    gbc.gridwidth = 3;
    add(c, gbc);
    if (tail != null) add(tail, GM.getGBC(rows, 5));
  }

  public boolean isRefreshing() {
    return refreshing;
  }

  /**
   * 按数据源列表重填，选着的不变，没有选时选当前活动的数据源
   */
  public void refreshDbNames() {
    // Without a data source model, nothing is reloaded.
    if (GV.dsModel == null) return;
    refreshing = true;
    Object old = comboDb.getSelectedItem();
    Vector names = GV.dsModel.listNames();
    // The names serve as both codes and display text.
    comboDb.x_setData(names, names);
    // A non-empty earlier choice is restored, even a typed one. Otherwise the active data source
    // is picked if there is one.
    if (StringUtils.isValidString(old)) comboDb.setSelectedItem(old);
    else if (GV.dsActive != null) comboDb.setSelectedItem(GV.dsActive.getName());
    refreshing = false;
  }

  /**
   * 按选着的数据源重填表的列表，输入的表名不变
   */
  public void refreshTables() {
    refreshing = true;
    Object old = comboTable.getSelectedItem();
    Vector tables = GMMsr.getSrcTables(comboDb.getSelectedItem());
    comboTable.x_setData(tables, tables);
    // The earlier table text is put back even when it is not in the new list, since the combo is
    // editable.
    comboTable.setSelectedItem(old);
    refreshing = false;
  }

  /**
   * @return 选着的表的字段
   */
  public Vector getFields() {
    return GMMsr.getTableFields(comboDb.getSelectedItem(), comboTable.getSelectedItem());
  }

  public void setSource(String dbName, String table, String where) {
    // Each programmatic selection is wrapped in the flag. refreshTables clears the flag on exit,
    // so it is set again before the table is chosen.
    refreshing = true;
    comboDb.setSelectedItem(dbName);
    refreshing = false;
    refreshTables();
    refreshing = true;
    comboTable.setSelectedItem(table);
    refreshing = false;
    textWhere.setText(where);
  }

  public String getDBName() {
    return (String) comboDb.getSelectedItem();
  }

  public String getTable() {
    return (String) comboTable.getSelectedItem();
  }

  public String getWhere() {
    return textWhere.getText();
  }

  /**
   * 数据源和表都要有
   */
  public boolean checkData() {
    // The source is checked before the table, so at most one message shows.
    if (!StringUtils.isValidString(comboDb.getSelectedItem())) {
      JOptionPane.showMessageDialog(GV.appFrame, mm.getMessage("sheetmsr.emptydb"));
      return false;
    }
    if (!StringUtils.isValidString(comboTable.getSelectedItem())) {
      JOptionPane.showMessageDialog(GV.appFrame, mm.getMessage("sheetmsr.emptytable"));
      return false;
    }
    return true;
  }
}
