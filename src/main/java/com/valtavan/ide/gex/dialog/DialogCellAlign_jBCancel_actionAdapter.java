/*
 * Forwards Cancel button clicks to the dialog's jBCancel_actionPerformed, which closes it without
 * changing the cancel result.
 */
package com.valtavan.ide.gex.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogCellAlign_jBCancel_actionAdapter implements ActionListener {
  DialogCellAlign adaptee;
  DialogCellAlign_jBCancel_actionAdapter(DialogCellAlign adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) { adaptee.jBCancel_actionPerformed(e); }
}
