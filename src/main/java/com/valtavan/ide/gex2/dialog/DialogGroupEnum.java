/*
 * Modal dialog for enumerated grouping. It collects the same group column, layer and four checkbox
 * options as DialogGroupAlign, plus a name for the empty group. The name label and field are
 * enabled only while jCBEmpty is checked: the constructor syncs them once, and the jCBEmpty
 * adapter syncs them again on each click. OK checks the column and, when jCBEmpty is checked, the
 * name too. The getters, including getEmptyGroupName, read widget state after the dialog closes.
 */
package com.valtavan.ide.gex2.dialog;

import com.borland.jbcl.layout.VerticalFlowLayout;
import com.valtavan.common.CellLocation;
import com.valtavan.common.MessageManager;
import com.valtavan.common.StringUtils;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.control.CellRect;
import com.valtavan.ide.common.swing.JComboBoxEx;
import com.valtavan.ide.gex2.resources.IdeGexMessage;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

public class DialogGroupEnum extends JDialog {
  GridBagLayout gridBagLayout1;

  JButton jBOK = new JButton();
  JButton jBCancel = new JButton();
  /**
   * Result code. It starts as CANCEL_OPTION and becomes OK_OPTION only in jBOK_actionPerformed
   * after both checks pass.
   */
  private int option = JOptionPane.CANCEL_OPTION;
  private MessageManager messages;

  public DialogGroupEnum(int[] cols) {
    // The true argument makes the dialog modal over GV.appFrame; initText replaces this title.
    super(GV.appFrame, "\u679a\u4e3e\u5206\u7ec4", true);
    messages = IdeGexMessage.get();
    try {
      this.setSize(400, 250);
      // Must run first, because it creates jCBEmpty, jCBColumn, spLayer and the other checkboxes
      // used by the next calls.
      initComponents();
      // Called with a null event, which the handler never reads. This disables the name label and
      // field to match the unchecked jCBEmpty, so it must come after initComponents.
      jCBEmpty_actionPerformed(null);
      initColumns(cols);
      GM.setDialogDefaultButton(this, jBOK, jBCancel);
      initText();
    }
    catch (Exception ex) {
      // A setup failure is only shown, and the dialog is still returned.
      GM.showException(ex);
    }
  }

  /**
   * 关闭对话框
   */
  private void closeDialog() {
    // Every close path ends here, so GM.setWindowDimension is called before each dispose.
    GM.setWindowDimension(this);
    this.dispose();
  }

  /**
   * 返回选择的分组列索引值
   * @return int
   */
  public int getColumn() {
    String colName = (String)this.jCBColumn.getSelectedItem();
    // Turns the displayed name, built with CellLocation.toCol in initColumns, back into an index
    // with CellLocation.parseCol.
    return CellLocation.parseCol(colName);
  }

  public String getEmptyGroupName(){
    // textEmpty is enabled exactly while jCBEmpty is checked, so this returns the typed name only
    // then and null otherwise, even if text remains in the field.
    if (this.textEmpty.isEnabled()) return this.textEmpty.getText();
    else return null;
  }


  /**
   * 用户在对话框中输入的分组层次数据
   * @return int
   */
  public int getLayer() {
    // The spinner model holds Integer values, read here through Number.
    return ((Number)spLayer.getValue()).intValue();
  }

  /**
   * 获取对话框选择项的组合
   * @return String n表示空组保留，1表示每组一条
   */
  public String getOpt() {
    // Appends the codes in a fixed order: both boxes checked gives "1n", only jCBEmpty gives "n",
    // and neither gives an empty string.
    String opts = "";
    if (this.cbOne.isSelected()) opts += "1";
    if (this.jCBEmpty.isSelected()) opts += "n";
    return opts;
  }

  /**
   * 取对话框操作选项
   * @return int OK_OPTION CANCEL_OPTION
   */
  public int getOption(){
    return this.option;
  }

  /**
   * 初始化可选列
   */
  private void initColumns(int[] cols) {
    // The defaults are set before the early return, so sort and sub-down start checked even with
    // no columns; the list then stays empty.
    cbSubDown.setSelected(true);
    jCBSort.setSelected(true);
    if (cols == null || cols.length == 0) return;

    Vector colNames = new Vector();
    for (int i = 0; i < cols.length; i++) {
      colNames.add(CellLocation.toCol(cols[i]));
    }
    jCBColumn.setListData(colNames);
  }

  /**
   * 初始化对话框显示，
   * @param cr CellRect
   */
  public void init(CellRect cr, int initLayer){
    // Only the layer is applied, overwriting the spinner's initial 0.
    spLayer.setValue(new Integer(initLayer));
  }

  /**
   * 取是否先排序后分组
   * @return boolean
   */
  public boolean isSort() {
    return this.jCBSort.isSelected();
  }

  public boolean isSubDown() {
    return this.cbSubDown.isSelected();
  }

  /**
   * 取消按钮
   * @param e ActionEvent
   */
  void jBCancel_actionPerformed(ActionEvent e) {
    closeDialog();
  }

  /**
   * 确定按钮
   * @param e ActionEvent
   */
  void jBOK_actionPerformed(ActionEvent e) {
    // OK is refused while no usable column is selected, and option stays CANCEL_OPTION.
    if (!StringUtils.isValidString(jCBColumn.getSelectedItem())) {
      JOptionPane.showMessageDialog(this, messages.getMessage("dialoggroupalign.selectempty"));
      return;
    }
    // The name is validated only while jCBEmpty is checked; an unusable name keeps the dialog open
    // with its own message. When the box is unchecked the name is ignored.
    if (this.jCBEmpty.isSelected() && !StringUtils.isValidString(this.textEmpty.getText())) {
      JOptionPane.showMessageDialog(this, messages.getMessage("dialoggroupenum.emptygroupname"));
      return;
    }

    // Set before closeDialog so that getOption reports OK after dispose.
    this.option = JOptionPane.OK_OPTION;
    closeDialog();
  }

  /**
   * 空组名称仅在保留空组时可编辑
   */
  void jCBEmpty_actionPerformed(ActionEvent e) {
    // Keeps the label and field enablement equal to the checkbox state; getEmptyGroupName depends
    // on textEmpty's enabled flag.
    boolean selected = this.jCBEmpty.isSelected();
    this.labelEmpty.setEnabled(selected);
    this.textEmpty.setEnabled(selected);
  }

  JComboBoxEx jCBColumn;
  JPanel jPanel2 = new JPanel();
  VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
  /**
   * These two are created at field initialization, before initComponents runs; initText overwrites
   * their texts.
   */
  JLabel labelEmpty = new JLabel("\u7a7a\u7ec4\u540d\u79f0");
  JTextField textEmpty = new JTextField("\u7a7a\u7ec4");
  JPanel jPanel3;
  JLabel jLabel3;
  JPanel jPanel4;
  JCheckBox jCBSort;
  JSpinner spLayer;
  JCheckBox cbSubDown;
  GridLayout gridLayout1;
  JCheckBox cbOne;
  JLabel jLabel1;
  JCheckBox jCBEmpty;

  private void initComponents() throws Exception {
    jPanel3 = new JPanel();
    jLabel3 = new JLabel("\u5c42\u5e8f\u53f7");
    jPanel4 = new JPanel();
    jCBSort = new JCheckBox();
    // The layer spinner starts at 0 and steps by 1 between 0 and 10.
    spLayer = new JSpinner(new SpinnerNumberModel(0, 0, 10, 1));
    cbSubDown = new JCheckBox("\u5b50\u5c42\u5728\u4e0b\u65b9");
    gridLayout1 = new GridLayout();
    cbOne = new JCheckBox();
    jLabel1 = new JLabel();
    jCBColumn = new JComboBoxEx();
    gridBagLayout1 = new GridBagLayout();
    jCBEmpty = new JCheckBox();

    jPanel2.setLayout(verticalFlowLayout1);
    jBOK.setMnemonic('O');
    jBOK.setText("\u786e\u5b9a(O)");
    jBOK.addActionListener(new DialogGroupEnum_jBOK_actionAdapter(this));
    jBCancel.setMnemonic('C');
    jBCancel.setText("\u53d6\u6d88(C)");
    jBCancel.addActionListener(new DialogGroupEnum_jBCancel_actionAdapter(this));
    // The title-bar close is routed through the adapter to this_windowClosing and so to
    // closeDialog.
    this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    this.addWindowListener(new DialogGroupEnum_this_windowAdapter(this));
    jPanel3.setLayout(gridBagLayout1);
    jPanel4.setLayout(gridLayout1);
    jCBSort.setText("\u5148\u6392\u5e8f\u540e\u5206\u7ec4");
    // A two-by-two grid holds the four checkboxes, filled row by row.
    gridLayout1.setColumns(2);
    gridLayout1.setRows(2);
    cbOne.setToolTipText("\u4e0d\u4ea7\u751f\u5206\u7ec4\u4e3b\u884c\uff0c\u53ea\u4fdd\u7559\u6bcf\u7ec4\u7b2c1\u884c");
    cbOne.setText("\u4e0d\u4ea7\u751f\u5206\u7ec4\u4e3b\u884c");
    jLabel1.setText("\u5206\u7ec4\u5217");
    jCBEmpty.setToolTipText("\u5339\u914d\u4e0d\u4e0a\u7684\u6210\u5458\u6254\u5230\u7a7a\u503c\u7ec4/\u65e0\u7a7a\u503c\u5219\u5220\u9664\u4e86");
    jCBEmpty.setText("\u7a7a\u7ec4\u4fdd\u7559\u9009\u9879");
    // Each click on jCBEmpty runs the enablement sync again.
    jCBEmpty.addActionListener(new DialogGroupEnum_jCBEmpty_actionAdapter(this));
    getContentPane().add(jPanel2, BorderLayout.EAST);
    jPanel2.add(jBOK, null);
    jPanel2.add(jBCancel, null);
    getContentPane().add(jPanel3, BorderLayout.CENTER);
    jPanel3.add(jLabel1, GM.getGBC(1, 1));
    jPanel3.add(jCBColumn, GM.getGBC(1, 2, true));
    jPanel3.add(jLabel3, GM.getGBC(2, 1));
    jPanel3.add(spLayer, GM.getGBC(2, 2, true));
    GridBagConstraints gbc = GM.getGBC(3, 1, true);
    gbc.gridwidth = 2;
    jPanel3.add(jPanel4, gbc);
    jPanel4.add(jCBSort, null);
    jPanel4.add(cbSubDown, null);
    jPanel4.add(cbOne, null);
    jPanel4.add(jCBEmpty, null);
    // The name label and field get their own GridBag panel, added after the checkbox panel with
    // gridwidth 2 so it spans the same width.
    JPanel panelEmpty = new JPanel();
    panelEmpty.setLayout(new GridBagLayout());
    panelEmpty.add(this.labelEmpty, GM.getGBC(1, 1));
    panelEmpty.add(this.textEmpty, GM.getGBC(1, 2, true));
    gbc = GM.getGBC(4, 1, true);
    gbc.gridwidth = 2;
    jPanel3.add(panelEmpty, gbc);
    jPanel3.add(new JPanel(), GM.getGBC(5, 1, false, true));
  }

  void this_windowClosing(WindowEvent e) {
    closeDialog();
  }

  /**
   * 初始化页面上显示的字符串
   */
  private void initText() {
    // Shared widgets reuse the dialoggroupalign keys; only the title, the name label and the name
    // field use dialoggroupenum keys. Because textEmpty is set here, the initial empty-group name
    // comes from the messages.
    this.setTitle(messages.getMessage("dialoggroupenum.title"));
    jBOK.setText(messages.getMessage("button.ok"));
    jBCancel.setText(messages.getMessage("button.cancel"));
    jLabel3.setText(messages.getMessage("dialoggroupalign.level"));
    cbSubDown.setText(messages.getMessage("dialoggroupalign.subdown"));
    jCBSort.setText(messages.getMessage("dialoggroupalign.sort"));
    cbOne.setToolTipText(messages.getMessage("dialoggroupalign.distincttip"));
    cbOne.setText(messages.getMessage("dialoggroupalign.distinct"));
    jLabel1.setText(messages.getMessage("dialoggroupalign.groupcol"));
    jCBEmpty.setToolTipText(messages.getMessage("dialoggroupalign.emptytip"));
    jCBEmpty.setText(messages.getMessage("dialoggroupalign.empty"));
    labelEmpty.setText(messages.getMessage("dialoggroupenum.emptyname"));
    textEmpty.setText(messages.getMessage("dialoggroupenum.initname"));
  }

  /**
   * 设置层序号。
   * @param layer int
   */
  public void setLayer(int layer) {
    // Has the same effect on the spinner as init.
    this.spLayer.setValue(new Integer(layer));
  }

  /**
   * 设置子层是否在下方
   */
  public void setSubDown(boolean isSubDown) {
    cbSubDown.setSelected(isSubDown);
  }
}
