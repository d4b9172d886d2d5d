/*
 * Modal dialog owned by GV.appFrame with two check boxes and OK and Cancel buttons. Because it is
 * modal, callers preload the boxes with setProperty before showing it, then read getOption,
 * isDispLayer and isAutoCalc once it closes. OK sets option to OK_OPTION and closes; Cancel and
 * the window close box both close without touching option. The three adapter classes route button
 * and window events back to the package-private handlers here.
 */
package com.valtavan.ide.gex2.dialog;

import com.borland.jbcl.layout.VerticalFlowLayout;
import com.valtavan.common.MessageManager;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.gex2.resources.IdeGexMessage;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public class DialogGexProperty extends JDialog {
  JPanel jPanel1 = new JPanel();
  JPanel jPanel2 = new JPanel();
  JButton jBOK = new JButton();
  JButton jBCancel = new JButton();
  JCheckBox jCBDispLayer = new JCheckBox();
  VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
  VerticalFlowLayout verticalFlowLayout2 = new VerticalFlowLayout();
  JCheckBox jCBAutoCalc = new JCheckBox();
  /**
   * Every exit except OK reports cancel.
   */
  private int option = JOptionPane.CANCEL_OPTION;
  private MessageManager messages = IdeGexMessage.get();

  public DialogGexProperty() {
    super(GV.appFrame, "网格属性", true);
    // Any exception during setup is printed and swallowed, so the constructor always returns a
    // dialog.
    try {
      initComponents();
      this.setSize(300,120);
      GM.setDialogDefaultButton(this, jBOK, jBCancel);
	  // Must run after initComponents, because it overwrites the hard-coded captions set there
	  // with message-manager texts.
	  setTexts();
    }catch(Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Shared by OK, Cancel and the close box, so a step added here applies to every way out.
   */
  private void closeDialog(){
    GM.setWindowDimension(this);
    dispose();
  }

  public int getOption() {
    return option;
  }

  /**
   * Read after the dialog closes; dispose does not clear the check box's selected state.
   */
  public boolean isAutoCalc() {
    return jCBAutoCalc.isSelected();
  }

  public boolean isDispLayer() {
    return jCBDispLayer.isSelected();
  }

  void jBCancel_actionPerformed(ActionEvent e) {
    closeDialog();
  }

  void jBOK_actionPerformed(ActionEvent e) {
    option = JOptionPane.OK_OPTION;
    closeDialog();
  }

  private void initComponents() throws Exception {
    jPanel1.setLayout(verticalFlowLayout1);
    jBOK.setMnemonic('O');
    jBOK.setText("确定(O)");
    jBOK.addActionListener(new DialogGexProperty_jBOK_actionAdapter(this));
    jBCancel.setMnemonic('C');
    jBCancel.setText("取消(C)");
    jBCancel.addActionListener(new DialogGexProperty_jBCancel_actionAdapter(this));
    // Without this the close box would hide the dialog by default; here it only reaches
    // closeDialog through the window adapter.
    this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    this.addWindowListener(new DialogGexProperty_this_windowAdapter(this));
    jCBDispLayer.setText("显示层次号");
    jPanel2.setLayout(verticalFlowLayout2);
    jCBAutoCalc.setText("自动计算");
    getContentPane().add(jPanel1, BorderLayout.EAST);
    jPanel1.add(jBOK, null);
    jPanel1.add(jBCancel, null);
    getContentPane().add(jPanel2, BorderLayout.CENTER);
    jPanel2.add(jCBDispLayer, null);
    jPanel2.add(jCBAutoCalc, null);
  }
  
  private void setTexts() {
  	this.setTitle(messages.getMessage("dialogdexproperty.title"));
    jBOK.setText(messages.getMessage("button.ok"));
    jBCancel.setText(messages.getMessage("button.cancel"));
    jCBDispLayer.setText(messages.getMessage("dialogdexproperty.displevel"));
    jCBAutoCalc.setText(messages.getMessage("dialogdexproperty.autocalc"));	
  }

  // 设置属性
  public void setProperty(boolean isDispLayer, boolean isAutoCalc) {
    jCBDispLayer.setSelected(isDispLayer);
    jCBAutoCalc.setSelected(isAutoCalc);
  }

  /**
   * The close box acts like Cancel, leaving option at CANCEL_OPTION.
   */
  void this_windowClosing(WindowEvent e) {
    closeDialog();
  }

}
