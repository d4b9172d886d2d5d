/*
 * Modal dialog for editing a cell's horizontal alignment, vertical alignment and indent. The
 * caller passes a cell to setCellProperty, which loads its values into the controls. After the
 * dialog closes, the caller checks getOption and, if it reports OK, calls getCellProperty to write
 * the edited values back into that same cell. The buttons, the horizontal combo and the window
 * close each reach the private handlers through the small adapter classes below.
 */
package com.valtavan.ide.gex2.dialog;

import com.borland.jbcl.layout.VerticalFlowLayout;
import com.valtavan.cellset.datacalc.CalcNormalCell;
import com.valtavan.common.MessageManager;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.swing.JComboBoxEx;
import com.valtavan.ide.gex2.GMGex;
import com.valtavan.ide.gex2.resources.IdeGexMessage;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class DialogCellAlign  extends JDialog {


   private CalcNormalCell cell;

  /** Stays 2 unless the dialog is confirmed with OK, which sets it to 0. */
  private int option = JOptionPane.CANCEL_OPTION;

  protected MessageManager mmGex;
  public DialogCellAlign() {

    // The hardcoded Chinese title and button texts set here and in jbInit are replaced with
    // localized messages by refreshMessages at the end of construction.
    super(GV.appFrame,"段落",true);
    mmGex = IdeGexMessage.get();
    try {
       // Combo data is loaded only after jbInit has built and wired the components. Any exception
       // during setup is reported rather than thrown, so the dialog may still open partly built.
       jbInit();
       initComboData();
       this.setSize(300,150);
       GM.setDialogDefaultButton(this, jBOK, jBCancel);
       refreshMessages();
    }catch(Exception ex) {
       GM.showException(ex);
    }
  }

  private void closeDialog(){
    GM.setWindowDimension(this);
    dispose();
  }

  /**
   * Writes the selections back into the cell passed to setCellProperty and returns that same
   * object, not a copy. This needs a non-null cell and a selection in both combos; the casts
   * assume that the selected codes are Byte values.
   */
  public CalcNormalCell getCellProperty() {
     cell.setHAlign(((Byte)jCBHAlign.x_getSelectedItem()).byteValue());
     cell.setVAlign(((Byte)jCBVAlign.x_getSelectedItem()).byteValue());
     cell.setIndent(((Number)jSIndent.getValue()).floatValue());
     return cell;
  }

  public int getOption(){
    return option;
  }

  private void initComboData(){
    // The horizontal codes are paired with their display texts by position: 0 is left, 1 is center
    // and 2 is right.
    Vector codes = new Vector();
    codes.add(new Byte((byte) 0));
    codes.add(new Byte((byte) 1));
    codes.add(new Byte((byte) 2));
    Vector disps = new Vector();
    disps.add(mmGex.getMessage("toolbargex.left"));
    disps.add(mmGex.getMessage("toolbargex.center"));
    disps.add(mmGex.getMessage("toolbargex.right"));
    jCBHAlign.x_setData(codes,disps);
    jCBVAlign.x_setData(
               GMGex.getVAlignCodes(),GMGex.getVAlignDisps());


  }


   JButton jBOK = new JButton();
   JButton jBCancel = new JButton();
   JLabel jLabel1 = new JLabel();
   GridBagLayout gridBagLayout1 = new GridBagLayout();
   JComboBoxEx jCBHAlign = new JComboBoxEx();
   JLabel jLabel2 = new JLabel();
   JComboBoxEx jCBVAlign = new JComboBoxEx();
   JLabel jLabel3 = new JLabel();
   /**
    * The indent is non-negative with a step of 1; its value is read back as a Number and narrowed
    * to float.
    */
   JSpinner jSIndent = new JSpinner(new SpinnerNumberModel(0,0,Float.MAX_VALUE,1));
   JPanel jPanel1 = new JPanel();
   JPanel jPanel2 = new JPanel();
  /**
   * jBCancel_actionPerformed
   *
   * @param e ActionEvent
   */
  void jBCancel_actionPerformed(ActionEvent e) {
    closeDialog();
  }
  /**
   * jBOK_actionPerformed
   *
   * @param e ActionEvent
   */
  void jBOK_actionPerformed(ActionEvent e) {
     option = JOptionPane.OK_OPTION;
     closeDialog();
  }
  VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();

  void jCBHAlign_actionPerformed(ActionEvent e) {
     // Returns early when the combo has no selection, so the Byte cast below never sees null.
     if(jCBHAlign.x_getSelectedItem()==null)return;
     // centered text takes no indent
     if(((Byte)jCBHAlign.x_getSelectedItem()).byteValue()==1)
     {
          // Forces the indent to zero, so a centered cell always stores indent 0.
          jSIndent.setValue(new Double(0));
          jSIndent.setEnabled(false);
     }
     else if(!jSIndent.isEnabled()) jSIndent.setEnabled(true);

  }

  private void jbInit() throws Exception {
    jPanel2.setLayout(verticalFlowLayout1);
    jBOK.setMnemonic('O');
    jBOK.setText("确定(O)");
    jBOK.addActionListener(new DialogCellAlign_jBOK_actionAdapter(this));
    jBCancel.setMnemonic('C');
    jBCancel.setText("取消(C)");
    jBCancel.addActionListener(new DialogCellAlign_jBCancel_actionAdapter(this));
    // Closing the window does not dispose the dialog by itself; the window adapter routes the
    // close through closeDialog, so option stays at cancel.
    this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    this.addWindowListener(new DialogCellAlign_this_windowAdapter(this));
    jLabel1.setText("水平对齐");
    jPanel1.setLayout(gridBagLayout1);
    jLabel2.setText("垂直对齐");
    jLabel3.setText("缩进");
    jCBHAlign.addActionListener(new DialogCellAlign_jCBHAlign_actionAdapter(this));

    this.getContentPane().add(jPanel1, BorderLayout.CENTER);
    this.getContentPane().add(jPanel2, BorderLayout.EAST);
    jPanel2.add(jBOK, null);
    jPanel2.add(jBCancel, null);
    jPanel1.add(jLabel1,            GM.getGBC( 1, 1));
    jPanel1.add(jCBHAlign,           GM.getGBC( 1, 2,true));
    jPanel1.add(jLabel3,          GM.getGBC( 2, 1));
    jPanel1.add(jSIndent,            GM.getGBC( 2, 2,true));
    jPanel1.add(jLabel2,            GM.getGBC( 3, 1));
    jPanel1.add(jCBVAlign,           GM.getGBC( 3, 2,true));
    jPanel1.add(new JPanel(),  GM.getGBC( 4,1,false,true));

  }
  private void refreshMessages(){
    this.setTitle(mmGex.getMessage("dialogcellalign.title"));
    jBOK.setText(mmGex.getMessage("button.ok"));
    jBCancel.setText(mmGex.getMessage("button.cancel"));
    jLabel1.setText(mmGex.getMessage("dialogcellalign.halign"));
    jLabel2.setText(mmGex.getMessage("dialogcellalign.valign"));
    jLabel3.setText(mmGex.getMessage("dialogcellalign.indent"));
  }

  public void setCellProperty(CalcNormalCell cnc){
    // The cell reference is stored before the null check, so passing null clears any earlier cell.
    cell = cnc;
    if(cnc==null) return;

    byte hAlign = cnc.getHAlign();
    byte vAlign = cnc.getVAlign();
    float indent = cnc.getIndent();

    jCBHAlign.x_setSelectedCodeItem(new Byte(hAlign));
    jCBVAlign.x_setSelectedCodeItem(new Byte(vAlign));
    // The indent is set as a Double, matching the double model that the spinner's number
    // constructor builds.
    jSIndent.setValue(new Double(indent));

    // Brings the indent spinner in line with the loaded alignment; for example, a cell with hAlign
    // 1 ends up with indent 0 and a disabled spinner.
    this.jCBHAlign_actionPerformed(null);


  }
  /**
   * this_windowClosing
   *
   * @param e WindowEvent
   */
  void this_windowClosing(WindowEvent e) {
    closeDialog();
  }
}
