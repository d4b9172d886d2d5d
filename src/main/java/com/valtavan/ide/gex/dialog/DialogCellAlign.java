/*
 * Shows a modal dialog for editing a cell's horizontal alignment, vertical alignment and indent.
 * The caller passes a CellProperty to setCellProperty, which loads its values into the controls,
 * and then calls getCellProperty, which writes the selections back into that same object.
 * getOption tells whether the dialog ended through OK. Every way of closing goes through
 * closeDialog, which saves the window size before disposing.
 */
package com.valtavan.ide.gex.dialog;

import com.borland.jbcl.layout.VerticalFlowLayout;
import com.valtavan.cellset.datamodel.CellProperty;
import com.valtavan.common.MessageManager;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.swing.JComboBoxEx;
import com.valtavan.ide.gex.GMGex;
import com.valtavan.ide.gex.resources.IdeGexMessage;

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

public class DialogCellAlign extends JDialog {
  /**
   * The object given to setCellProperty; getCellProperty writes into it, so it must be set and
   * non-null before getCellProperty is called, or that call throws NullPointerException.
   */
  private CellProperty cellProperty;

  JPanel jPanel1 = new JPanel();
  JPanel jPanel2 = new JPanel();
  JButton jBOK = new JButton();
  JButton jBCancel = new JButton();
  JLabel jLabel1 = new JLabel();
  GridBagLayout gridBagLayout1;
  JComboBoxEx jCBHAlign;
  JLabel jLabel2;
  JComboBoxEx jCBVAlign;
  VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
  JLabel jLabel3;
  JSpinner jSIndent;
  /**
   * Stays CANCEL_OPTION unless OK is pressed, so both Cancel and the window's close button report
   * a cancel.
   */
  private int option = JOptionPane.CANCEL_OPTION;

  protected MessageManager mmGex = IdeGexMessage.get();

  /**
   * The title and button texts set here and in initLayout are replaced by updateTexts. Any
   * exception during setup is shown through GM.showException instead of being thrown.
   */
  public DialogCellAlign() {
    super(GV.appFrame, "\u6BB5\u843D", true);
    gridBagLayout1 = new GridBagLayout();
    jCBHAlign = new JComboBoxEx();
    jLabel2 = new JLabel();
    jCBVAlign = new JComboBoxEx();
    jLabel3 = new JLabel();
    jSIndent = new JSpinner(new SpinnerNumberModel(0,
        0,
        java.lang.Float.MAX_VALUE,
        1));
    try {
      initLayout();
      initAlignCombos();
      setSize(300, 150);
      GM.setDialogDefaultButton(this, jBOK, jBCancel);
      updateTexts();
    } catch (Exception ex) {
      GM.showException(ex);
    }
  }

  /**
   * Saves the window size with GM before dispose releases the dialog.
   */
  private void closeDialog() {
    GM.setWindowDimension(this);
    dispose();
  }

  public CellProperty getCellProperty() {
    // Assumes both combos hold Byte codes, as loaded by initAlignCombos.
    cellProperty.setHAlign(((Byte) jCBHAlign.x_getSelectedItem()).byteValue());
    cellProperty.setVAlign(((Byte) jCBVAlign.x_getSelectedItem()).byteValue());
    // The model holds a Double; the cast to Number reads it as a float.
    cellProperty.setIndent(((Number) jSIndent.getValue()).floatValue());

    return cellProperty;
  }

  public int getOption() {
    return option;
  }

  /**
   * Horizontal codes 0, 1 and 2 match the left, center and right messages by position.
   * jCBHAlign_actionPerformed relies on code 1 being center.
   */
  private void initAlignCombos() {
    Vector codes = new Vector();
    codes.add(new Byte((byte)0));
    codes.add(new Byte((byte) 1));
    codes.add(new Byte((byte) 2));

    Vector disps = new Vector();
    disps.add(mmGex.getMessage("toolbargex.left"));
    disps.add(mmGex.getMessage("toolbargex.center"));
    disps.add(mmGex.getMessage("toolbargex.right"));

    jCBHAlign.x_setData(codes, disps);

    jCBVAlign.x_setData(GMGex.getVAlignCodes(), GMGex.getVAlignDisps());
  }

  void jBCancel_actionPerformed(ActionEvent e) {
    closeDialog();
  }

  void jBOK_actionPerformed(ActionEvent e) {
    option = JOptionPane.OK_OPTION;
    closeDialog();
  }

  /**
   * Keeps the indent spinner in step with the horizontal alignment. It returns early while nothing
   * is selected.
   */
  void jCBHAlign_actionPerformed(ActionEvent e) {
    if (jCBHAlign.x_getSelectedItem() == null) {
      return;
    }
    // centered text takes no indent
    if (((Byte) jCBHAlign.x_getSelectedItem()).byteValue() == 1) {
      jSIndent.setValue(new Double(0));
      jSIndent.setEnabled(false);
    }
    else if (!jSIndent.isEnabled()) {
      jSIndent.setEnabled(true);
    }
  }

  private void initLayout() throws Exception {
    jPanel2.setLayout(verticalFlowLayout1);
    jBOK.setMnemonic('O');
    jBOK.setText("\u786E\u5B9A(O)");
    jBOK.addActionListener(new DialogCellAlign_jBOK_actionAdapter(this));
    jBCancel.setMnemonic('C');
    jBCancel.setText("\u53D6\u6D88(C)");
    jBCancel.addActionListener(new DialogCellAlign_jBCancel_actionAdapter(this));
    // Because default closing is disabled, the close button is routed through the window adapter
    // to closeDialog, so the size is saved there too.
    this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    this.addWindowListener(new DialogCellAlign_this_windowAdapter(this));
    jLabel1.setText("\u6C34\u5E73\u5BF9\u9F50");
    jPanel1.setLayout(gridBagLayout1);
    jLabel2.setText("\u5782\u76F4\u5BF9\u9F50");
    jLabel3.setText("\u7F29\u8FDB");
    jCBHAlign.addActionListener(new DialogCellAlign_jCBHAlign_actionAdapter(this));
    getContentPane().add(jPanel1, BorderLayout.CENTER);
    getContentPane().add(jPanel2, BorderLayout.EAST);
    jPanel2.add(jBOK, null);
    jPanel2.add(jBCancel, null);
    // Rows 1 to 3 have a label in column 1 and its control in column 2: horizontal alignment, then
    // indent, then vertical alignment. Row 4 holds an empty filler panel.
    jPanel1.add(jLabel1, GM.getGBC(1, 1));
    jPanel1.add(jCBHAlign, GM.getGBC(1, 2, true));
    jPanel1.add(jLabel3, GM.getGBC(2, 1));
    jPanel1.add(jSIndent, GM.getGBC(2, 2, true));
    jPanel1.add(jLabel2, GM.getGBC(3, 1));
    jPanel1.add(jCBVAlign, GM.getGBC(3, 2, true));
    jPanel1.add(new JPanel(), GM.getGBC(4, 1, false, true));
  }

  private void updateTexts() {
    setTitle(mmGex.getMessage("dialogcellalign.title"));
    jBOK.setText(mmGex.getMessage("button.ok"));
    jBCancel.setText(mmGex.getMessage("button.cancel"));
    jLabel1.setText(mmGex.getMessage("dialogcellalign.halign"));
    jLabel2.setText(mmGex.getMessage("dialogcellalign.valign"));
    jLabel3.setText(mmGex.getMessage("dialogcellalign.indent"));
  }

  /**
   * A null property is stored but leaves the controls unchanged.
   */
  public void setCellProperty(CellProperty cp) {
    cellProperty = cp;

    if (cp == null) {
      return;
    }

    byte hAlign = cp.getHAlign();
    byte vAlign = cp.getVAlign();
    float indent = cp.getIndent();

    jCBHAlign.x_setSelectedCodeItem(new Byte(hAlign));
    jCBVAlign.x_setSelectedCodeItem(new Byte(vAlign));
    // The indent is set before the sync call below. For example, hAlign 1 with indent 2.5 ends as
    // 0 with a disabled spinner, and getCellProperty then writes 0.
    jSIndent.setValue(new Double(indent));
    // Passing null works because the handler ignores its event argument.
    jCBHAlign_actionPerformed(null);
  }

  void this_windowClosing(WindowEvent e) {
    closeDialog();
  }
}
