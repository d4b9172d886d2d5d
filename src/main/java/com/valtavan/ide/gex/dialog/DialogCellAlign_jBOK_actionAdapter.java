/*
 * Forwards OK button clicks to the dialog's jBOK_actionPerformed, which records OK_OPTION and then
 * closes the dialog.
 */
package com.valtavan.ide.gex.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogCellAlign_jBOK_actionAdapter implements ActionListener {
  DialogCellAlign adaptee;
  DialogCellAlign_jBOK_actionAdapter(DialogCellAlign adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) { adaptee.jBOK_actionPerformed(e); }
}
