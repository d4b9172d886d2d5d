/*
 * A modal dialog owned by the application frame collects a view level from a spinner and a set of
 * checked level numbers. The caller first calls setConfig to fill the spinner and build one
 * checkbox per level. It then shows the dialog and afterwards reads getOption, getViewLevel and
 * getMasterLevels. OK sets YES_OPTION, Cancel and the close box leave CANCEL_OPTION, and every
 * exit calls GM.setWindowDimension before disposing the dialog.
 */
package com.valtavan.ide.gex2.dialog;

import com.borland.jbcl.layout.VerticalFlowLayout;
import com.valtavan.common.IntArrayList;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class DialogViewSetup extends JDialog {
  JPanel jPanel1 = new JPanel();
  JPanel jPanel2 = new JPanel();
  JButton jBOK = new JButton();
  JButton jBCancel = new JButton();
  JLabel jLabel1 = new JLabel();
  /**
   * Spinner starts at -1 and allows values from -1 up to Integer.MAX_VALUE. getViewLevel reads it
   * through Number, so the exact boxed type does not matter.
   */
  JSpinner jSLevel = new JSpinner(new SpinnerNumberModel(-1, -1, Integer.MAX_VALUE, 1));
  JLabel jLabel2 = new JLabel();
  JLabel jLabel3 = new JLabel();
  JPanel panelMaster = new JPanel();
  FlowLayout flowLayout1 = new FlowLayout();
  private int option = JOptionPane.CANCEL_OPTION;

  VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
  /**
   * One checkbox per level, where the array index equals the level number. Stays null until
   * setConfig runs with a maxLevel of 0 or more.
   */
  private JCheckBox[] masterCheckBoxes;
  JPanel jPanel4 = new JPanel();
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  GridBagLayout gridBagLayout2 = new GridBagLayout();

  public DialogViewSetup() {
    super(GV.appFrame, "显示", true);
    try {
      initLayout();
      // The size is fixed here. The checkboxes that setConfig adds later are placed left-aligned
      // in panelMaster.
      this.setSize(400, 150);
      GM.setDialogDefaultButton(this, jBOK, jBCancel);
    }
    catch (Exception ex) {
      GM.showException(ex);
    }
  }

  /**
   * Collects the indices of the checked boxes in ascending order; for example, boxes 0 to 3 with 1
   * and 3 checked give {1, 3}. Returns null both before any checkboxes exist and when none is
   * checked, so callers cannot tell those cases apart and must handle null.
   */
  public int[] getMasterLevels() {
    if (masterCheckBoxes == null) {
      return null;
    }

    int len = masterCheckBoxes.length;
    IntArrayList masterList = new IntArrayList();
    for (int i = 0; i < len; i++) {
      if (masterCheckBoxes[i].isSelected()) {
        masterList.addInt(i);
      }
    }

    if(masterList.isEmpty()) return null;
    else return masterList.toIntArray();
  }

  public int getOption() {
    return option;
  }

  public int getViewLevel() {
    return((Number) jSLevel.getValue()).intValue();
  }

  void jBCancel_actionPerformed(ActionEvent e) {
    GM.setWindowDimension(this);
    this.dispose();
  }

  void jBOK_actionPerformed(ActionEvent e) {
    // The only path that sets YES_OPTION.
    option = JOptionPane.YES_OPTION;
    GM.setWindowDimension(this);
    this.dispose();
  }

  private void initLayout() throws Exception {
    jPanel2.setLayout(verticalFlowLayout1);
    jBOK.setMnemonic('O');
    jBOK.setText("确定(O)");
    jBOK.addActionListener(new DialogViewSetup_jBOK_actionAdapter(this));
    jBCancel.setMnemonic('C');
    jBCancel.setText("取消(C)");
    jBCancel.addActionListener(new DialogViewSetup_jBCancel_actionAdapter(this));
    jLabel1.setText("显示到第：");
    jLabel2.setText("层");
    jLabel3.setText("只看主行（指定层的仅主行显示，续行不显示）");
    flowLayout1.setAlignment(FlowLayout.LEFT);
    panelMaster.setLayout(flowLayout1);
    // The close box goes through the window adapter to this_windowClosing, which does the same as
    // Cancel.
    this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    this.addWindowListener(new DialogViewSetup_this_windowAdapter(this));
    jPanel4.setLayout(gridBagLayout1);
    jPanel1.setLayout(gridBagLayout2);
    this.getContentPane().add(jPanel1, BorderLayout.CENTER);
    jPanel1.add(jPanel4,   GM.getGBC(1, 1, true));
    jPanel4.add(jLabel1, GM.getGBC(1, 1));
    jPanel4.add(jSLevel, GM.getGBC(1, 2, true));
    jPanel4.add(jLabel2, GM.getGBC(1, 3));
    jPanel1.add(jLabel3, GM.getGBC(2, 1, true));
    jPanel1.add(panelMaster,   GM.getGBC(3, 1, true, true));
    this.getContentPane().add(jPanel2, BorderLayout.EAST);
    jPanel2.add(jBOK, null);
    jPanel2.add(jBCancel, null);
  }

  /**
   * Sets the spinner and builds maxLevel + 1 checkboxes labelled by level, pre-checking those
   * listed in masterLevels. For example, maxLevel 2 with {0, 2} gives three boxes with 0 and 2
   * checked. Entries outside 0 to maxLevel are ignored, a null or empty array leaves every box
   * unchecked, and a negative maxLevel builds no boxes.
   */
  public void setConfig(int viewLevel, int maxLevel, int[] masterLevels) {
    jSLevel.setValue(new Integer(viewLevel));
    IntArrayList masterList = null;
    // The levels are copied into an IntArrayList only so that containsInt can be checked for each
    // level in the loop below.
    if (masterLevels != null && masterLevels.length > 0) {
      masterList = new IntArrayList();
      masterList.addAll(masterLevels);
    }

    if (maxLevel >= 0) {
      masterCheckBoxes = new JCheckBox[maxLevel + 1];
      for (int i = 0; i <= maxLevel; i++) {
        masterCheckBoxes[i] = new JCheckBox(i + "层");
        if (masterList != null && masterList.containsInt(i)) {
          masterCheckBoxes[i].setSelected(true);
        }

        panelMaster.add(masterCheckBoxes[i]);
      }
    }
    else {
      return;
    }
  }

  void this_windowClosing(WindowEvent e) {
    GM.setWindowDimension(this);
    this.dispose();
  }
}
