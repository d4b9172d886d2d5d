/*
 * Passes each action event from the Cancel button to jBCancel_actionPerformed on the
 * DialogCellBorder given at construction.
 */
package com.valtavan.ide.gex2.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogCellBorder_jBCancel_actionAdapter implements ActionListener {
  DialogCellBorder adaptee;

  DialogCellBorder_jBCancel_actionAdapter(DialogCellBorder adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jBCancel_actionPerformed(e);
  }
}
