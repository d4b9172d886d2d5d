/*
 * A modal dialog owned by the application frame collects merge settings: row or column direction,
 * up or down, and a level number from 0 to 100. The constructor builds the widgets, selects row
 * and down as defaults, hides panels and sets the height by merge type, then replaces the built-in
 * captions with localized messages. OK sets the result to YES_OPTION, while Cancel and the close
 * box leave CANCEL_OPTION. All three exits go through closeDialog, and the caller reads getOption,
 * isRow, isUp and getLevel after the dialog has closed.
 */
package com.valtavan.ide.gex2.dialog;

import com.borland.jbcl.layout.VerticalFlowLayout;
import com.valtavan.common.MessageManager;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.gex2.resources.IdeGexMessage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class DialogSpecialMerge extends JDialog {
  /**
   * Merge types passed to the constructor. Each one picks which option panels are visible and how
   * tall the window is.
   */
  public static final byte TYPE_MERGE_LEVEL = 0;
  public static final byte TYPE_MERGE_SAME = 1;
  public static final byte TYPE_MERGE_EMPTY = 2;
  
  JPanel jPanel1 = new JPanel();
  JPanel jPanel2 = new JPanel();
  JButton jBOK = new JButton();
  JButton jBCancel = new JButton();
  BorderLayout borderLayout1 = new BorderLayout();
  VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
  VerticalFlowLayout verticalFlowLayout2 = new VerticalFlowLayout();
  JPanel panelRow = new JPanel();
  GridLayout gridLayout1 = new GridLayout();
  TitledBorder titledBorder1;
  JRadioButton jRBRow = new JRadioButton();
  JRadioButton jRBCol = new JRadioButton();
  JPanel panelUp = new JPanel();
  GridLayout gridLayout2 = new GridLayout();
  Border border2;
  TitledBorder titledBorder2;
  JRadioButton jRBDown = new JRadioButton();
  JRadioButton jRBUp = new JRadioButton();
  ButtonGroup buttonGroup1 = new ButtonGroup();
  ButtonGroup buttonGroup2 = new ButtonGroup();
  Border border1;
  JPanel panelLevel = new JPanel();
  JLabel jLabel1 = new JLabel();
  /**
   * Level spinner starts at 0 and allows 0 to 100 in steps of 1. It is only visible for
   * TYPE_MERGE_LEVEL.
   */
  JSpinner jSLevel = new JSpinner(new SpinnerNumberModel(0, 0, 100, 1));

  /**
   * Stays CANCEL_OPTION unless OK is pressed, so closing with the window box counts as a cancel.
   */
  private int option = JOptionPane.CANCEL_OPTION;
  private MessageManager messages;

  /**
   * 构造函数
   * @param type byte 有层号，非空白格子，空白格子三种
   */

  public DialogSpecialMerge(byte type) {
    super(GV.appFrame, "合并设置", true);
    messages = IdeGexMessage.get();
    try {
      initLayout();
      selectDefaults();
      // Height starts at 120 and grows by type: TYPE_MERGE_LEVEL gives 120 + 80 = 200,
      // TYPE_MERGE_EMPTY gives 180, and TYPE_MERGE_SAME keeps 120. A type outside the three
      // constants also keeps 120, with every panel visible.
      int height = 120;
      switch (type) {
        case TYPE_MERGE_LEVEL:
          height += 80;
          break;
        case TYPE_MERGE_SAME:
          // For this type only the row/column choice stays visible, so the level and up/down
          // choices keep their defaults.
          panelLevel.setVisible(false);
          panelUp.setVisible(false);
          break;
        case TYPE_MERGE_EMPTY:
          panelLevel.setVisible(false);
          height += 60;
          break;
      }
      this.setSize(300, height);
      GM.setDialogDefaultButton(this, jBOK, jBCancel);
      // Must run after initLayout, because it overwrites the captions set there with text from the
      // message manager.
      applyMessages();
    }
    catch (Exception ex) {
      GM.showException(ex);
    }
  }

  /**
   * Shared exit for OK, Cancel and the close box: calls GM.setWindowDimension on this window
   * before disposing it.
   */
  private void closeDialog() {
    GM.setWindowDimension(this);
    this.dispose();
  }

  /**
   * Returns the spinner value as an int from 0 to 100. The value is only user-chosen for
   * TYPE_MERGE_LEVEL, since the spinner is hidden for the other types.
   */
  public int getLevel() {
    return ( (Integer) jSLevel.getValue()).intValue();
  }

  /**
   * 返回对话框的选择结果
   * @return int
   */

  public int getOption() {
    return option;
  }

  /**
   * 设置缺省选项：行方向、向下
   */

  private void selectDefaults() {
    jRBRow.setSelected(true);
    jRBDown.setSelected(true);
  }

  /**
   * 返回是否是行方向
   * @return boolean
   */

  public boolean isRow() {
    // The row and column buttons share buttonGroup1, so false here means column was chosen.
    return jRBRow.isSelected();
  }

  /**
   * 返回是否向上（左）
   * @return boolean
   */

  public boolean isUp() {
    // The up and down buttons share buttonGroup2. For TYPE_MERGE_SAME the panel is hidden and down
    // is the default, so this stays false.
    return jRBUp.isSelected();
  }

  void jBCancel_actionPerformed(ActionEvent e) {
    this.closeDialog();
  }

  void jBOK_actionPerformed(ActionEvent e) {
    option = JOptionPane.YES_OPTION;
    this.closeDialog();
  }

  private void initLayout() throws Exception {
    border1 = new EtchedBorder(EtchedBorder.RAISED, Color.white,
                               new Color(142, 142, 142));
    titledBorder1 = new TitledBorder(new EtchedBorder(
        EtchedBorder.RAISED, Color.white, new Color(142, 142, 142)), "行/列方向");
    border2 = new EtchedBorder(EtchedBorder.RAISED, Color.white,
                               new Color(142, 142, 142));
    titledBorder2 = new TitledBorder(border2, "向上（左）/向下（右）");
    jPanel2.setLayout(verticalFlowLayout1);
    jBOK.setMnemonic('O');
    jBOK.setText("确定(O)");
    jBOK.addActionListener(new DialogSpecialMerge_jBOK_actionAdapter(this));
    jBCancel.setMnemonic('C');
    jBCancel.setText("取消(C)");
    jBCancel.addActionListener(new DialogSpecialMerge_jBCancel_actionAdapter(this));
    jPanel1.setLayout(verticalFlowLayout2);
    panelRow.setLayout(gridLayout1);
    jRBRow.setText("行方向");
    jRBCol.setText("列方向");
    panelRow.setBorder(titledBorder1);
    panelUp.setLayout(gridLayout2);
    panelUp.setBorder(titledBorder2);
    jRBDown.setText("向下");
    jRBUp.setText("向上");
    // The close box is routed through the window adapter to this_windowClosing instead of the
    // default behaviour, so closeDialog runs on that path too.
    this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    this.addWindowListener(new DialogSpecialMerge_this_windowAdapter(this));
    panelLevel.setLayout(borderLayout1);
    jLabel1.setText("合并层号");
    this.getContentPane().add(jPanel1, BorderLayout.CENTER);
    this.getContentPane().add(jPanel2, BorderLayout.EAST);
    jPanel2.add(jBOK, null);
    jPanel2.add(jBCancel, null);
    jPanel1.add(panelLevel, null);
    panelLevel.add(jLabel1, BorderLayout.WEST);
    panelLevel.add(jSLevel, BorderLayout.CENTER);
    jPanel1.add(panelRow, null);
    panelRow.add(jRBRow, null);
    panelRow.add(jRBCol, null);
    jPanel1.add(panelUp, null);
    panelUp.add(jRBUp, null);
    panelUp.add(jRBDown, null);
    // Grouping makes each pair mutually exclusive, which the default selection and isRow/isUp
    // depend on.
    buttonGroup1.add(jRBRow);
    buttonGroup1.add(jRBCol);
    buttonGroup2.add(jRBUp);
    buttonGroup2.add(jRBDown);
  }

  /**
   * Every caption is looked up by key. The texts set in initLayout only stand until this method
   * runs.
   */
  private void applyMessages() {
    this.setTitle(messages.getMessage("dialogspecialmerge.title"));
    titledBorder1.setTitle(messages.getMessage("dialogspecialmerge.titledborder1"));
    titledBorder2.setTitle(messages.getMessage("dialogspecialmerge.titledborder2"));
    jBOK.setText(messages.getMessage("button.ok"));
    jBCancel.setText(messages.getMessage("button.cancel"));
    jRBRow.setText(messages.getMessage("dialogspecialmerge.row"));
    jRBCol.setText(messages.getMessage("dialogspecialmerge.col"));
    jRBDown.setText(messages.getMessage("dialogspecialmerge.down"));
    jRBUp.setText(messages.getMessage("dialogspecialmerge.up"));
    jLabel1.setText(messages.getMessage("dialogspecialmerge.level"));
  }

  void this_windowClosing(WindowEvent e) {
    this.closeDialog();
  }
}
