/*
 * Lets the user choose dimensions from a list of physical dimension names and arrange their order
 * in a two-column table of index and name. The caller gives the choices with setDimNames, loads
 * current rows with setDimensions, and reads the result with getDimNames, using checkData to
 * validate first. Button clicks reach the add, delete, up and down handlers through the adapter
 * classes. Each handler edits the table and then calls the abstract dataChanged.
 */
package com.valtavan.ide.msr.base;

import com.valtavan.common.MessageManager;
import com.valtavan.common.StringUtils;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.swing.JTableEx;
import com.valtavan.ide.msr.resources.IdeMsrMessage;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * 从矩阵群的物理维中选出维并排列其顺序的面板。
 */

public abstract class PanelGDimSelect extends JPanel {
  /**
   * Column 0 holds the row index and column 1 the name, matching the order of the header text
   * built in the constructor.
   */
  private final byte indexColumn = 0;
  private final byte nameColumn = 1;
  private final String nameTitle;
  /**
   * The names set by setDimNames, which may be null; the add handler draws from it in list order.
   */
  private Vector dimNameList;
  private JButton jBDimAdd = new JButton();
  private JButton jBDimDel = new JButton();
  private JButton jBDimUp = new JButton();
  private JButton jBDimDown = new JButton();
  private JScrollPane jDimScrollPane;
  private JLabel jLabel1;
  private MessageManager msg = IdeMsrMessage.get();
  private JPanel dimPanel = new JPanel();

  private JTableEx dimTable;
  /**
   * Starts true so the up and down handlers do nothing until the constructor ends; setDimensions
   * raises it again while it fills rows.
   */
  private boolean updating = true;

  public PanelGDimSelect() {
    nameTitle = msg.getMessage("panelmsr.name");
    dimTable = new JTableEx( msg.getMessage("panelmsr.index")+","+nameTitle);
    jDimScrollPane = new JScrollPane(dimTable);
    jLabel1 = new JLabel(msg.getMessage("sheetmsr.dimension"));
    // jbInit fills dimPanel and initView adds dimPanel to this panel, so the table, scroll pane
    // and label must exist before either call.
    jbInit();
    initView();
    updating = false;
  }

  /**
   * 验证列数据的有效性
   * @return
   */
  public boolean checkData(){
    // An empty table fails with a dialog before the name column is checked.
    if (dimTable.getRowCount() == 0) {
      JOptionPane.showMessageDialog(GV.appFrame,msg.getMessage("panelmsr.emptydim"));
      return false;
    }
    if(!dimTable.verifyColumnData(nameColumn, nameTitle))return false;
    return true;
  }

  /**
   * Hook run after each add, delete or move made through the buttons; setDimensions does not run
   * it.
   */
  public abstract void dataChanged();

  public String[] getDimNames() {
    dimTable.acceptText();
    int count =dimTable.getRowCount();
    String[] dimNames = new String[count];
    // Names come back in table row order, which is the order the user set with the up and down
    // buttons.
    for (int i = 0; i < count; i++) {
      dimNames[i] = (String) dimTable.data.getValueAt(i, nameColumn);
    }
    return dimNames;
  }

  private void initView() {
    jBDimAdd.setIcon(GM.getImageIcon("/com/valtavan/ide/common/resources/b_add.gif"));
    jBDimDel.setIcon(GM.getImageIcon("/com/valtavan/ide/common/resources/b_delete.gif"));
    jBDimUp.setIcon(GM.getImageIcon("/com/valtavan/ide/common/resources/m_shiftup.gif"));
    jBDimDown.setIcon(GM.getImageIcon("/com/valtavan/ide/common/resources/m_shiftdown.gif"));
    setButtonSize(jBDimAdd);
    setButtonSize(jBDimDel);
    setButtonSize(jBDimUp);
    setButtonSize(jBDimDown);

    jBDimAdd.setToolTipText(msg.getMessage("public.add"));
    jBDimDel.setToolTipText(msg.getMessage("public.delete"));
    jBDimUp.setToolTipText(msg.getMessage("public.up"));
    jBDimDown.setToolTipText(msg.getMessage("public.down"));
    dimTable.setIndexCol(indexColumn);
    dimTable.setRowHeight(22);
    dimTable.getTableHeader().setReorderingAllowed(false);
    this.setLayout(new BorderLayout());
    add(dimPanel, BorderLayout.CENTER);
    // Replaces the label text given in the constructor.
    jLabel1.setText(msg.getMessage("panelmsr.dimmap"));
  }

  private void setButtonSize(JButton b){
    // Giving the same 22x22 size as preferred, maximum and minimum keeps the layout from resizing
    // the icon buttons.
    Dimension d = new Dimension(22, 22);
    b.setPreferredSize(d);
    b.setMaximumSize(d);
    b.setMinimumSize(d);
  }

  void jBDimAdd_actionPerformed(ActionEvent e) {
    if(dimNameList == null || dimNameList.isEmpty()){
      JOptionPane.showMessageDialog(GV.appFrame,"矩阵群中没有定义物理维。");
      return;
    }

    // Only non-blank values in the name column count as used.
    Vector usedNames = new Vector();
    for(int i = 0; i < dimTable.getRowCount(); i++){
      if(StringUtils.isValidString(dimTable.data.getValueAt(i, nameColumn))){
        usedNames.add((String)dimTable.data.getValueAt(i, nameColumn));
      }
    }

    String newName = null;
    // Takes the first listed name not yet used: with list [A, B, C] and a row holding B, newName
    // is A; if every name is used, a dialog is shown instead.
    for(int i = 0; i < dimNameList.size(); i++){
      if(!usedNames.contains(dimNameList.get(i))){
        newName = (String)dimNameList.get(i);
        break;
      }
    }

    if(newName == null){
      JOptionPane.showMessageDialog(GV.appFrame,"矩阵群中的物理维已全部被使用。");
      return;
    }
    // addRow returns the new row's index, which then gets the name.
    int r = dimTable.addRow();
    dimTable.data.setValueAt(newName, r, nameColumn);
    dataChanged();
  }

  void jBDimDel_actionPerformed(ActionEvent e) {
    dimTable.deleteSelectedRows();
    dataChanged();
  }

  void jBDimDown_actionPerformed(ActionEvent e) {
    if (updating) {
      return;
    }
    int row = dimTable.getSelectedRow();
    // Nothing moves when no row is selected (-1) or the last row is selected.
    if (row < 0 || row == dimTable.getRowCount() - 1) {
      return;
    }
    dimTable.shiftRowDown(row);
    dataChanged();
  }

  void jBDimUp_actionPerformed(ActionEvent e) {
    if (updating) {
      return;
    }
    int row = dimTable.getSelectedRow();
    // A row below 1 covers both no selection (-1) and the top row, which cannot move up.
    if (row < 1) {
      return;
    }
    dimTable.shiftRowUp(row);
    dataChanged();
  }

  private void jbInit() {
    jBDimAdd.addActionListener(new
                               PanelGDimSelect_jBDimAdd_actionAdapter(this));
    jBDimDel.addActionListener(new
                               PanelGDimSelect_jBDimDel_actionAdapter(this));
    dimPanel.setLayout(new GridBagLayout());
    jBDimUp.addActionListener(new
                              PanelGDimSelect_jBDimUp_actionAdapter(this));
    jBDimDown.addActionListener(new
                                PanelGDimSelect_jBDimDown_actionAdapter(this));
    dimPanel.add(jLabel1, GM.getGBC(1, 1, true));
    dimPanel.add(jBDimAdd, GM.getGBC(1, 2));
    dimPanel.add(jBDimDel, GM.getGBC(1, 3));
    dimPanel.add(jBDimUp, GM.getGBC(1, 4));
    dimPanel.add(jBDimDown, GM.getGBC(1, 5));

    GridBagConstraints gbc = GM.getGBC(2, 1,true,true);
    // A width of 5 matches the label and four buttons added before it.
    gbc.gridwidth = 5;
    dimPanel.add(jDimScrollPane, gbc);
  }

  /**
   * 设置物理维下拉列表中的选择项
   * @param dimNames Vector
   */
  public void setDimNames(Vector dimNames) {
    this.dimNameList = dimNames;
    // A null list is still stored, so the add handler then reports that no dimensions are defined,
    // but the drop-down keeps its earlier choices.
    if (dimNames == null) {
      return;
    }
    dimTable.setColumnDropDown(nameColumn, dimNames,dimNames);
  }

  /**
   * 根据给出的维更新table
   * @param dims Dimension[]
   */
  public void setDimensions(com.valtavan.olap.mtxg.Dimension[] dims) {
    dimTable.acceptText();
    // Rows are cleared even when dims is null, which leaves an empty table.
    dimTable.removeAllRows();
    if (dims == null) return;
    updating = true;
    for (int i = 0; i < dims.length; i++) {
      dimTable.addRow();
      // The loop index serves as the row index because the table was emptied first, so the i-th
      // added row is row i.
      dimTable.data.setValueAt(dims[i].getName(), i, nameColumn);
    }
    updating = false;
  }
}
