/*
 * Forwards Cancel button clicks to jBCancel_actionPerformed, which closes the dialog without
 * changing option from its cancel value.
 */
package com.valtavan.ide.gex2.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogCalcExpand_jBCancel_actionAdapter
    implements ActionListener {
  DialogCalcExpand adaptee;

  DialogCalcExpand_jBCancel_actionAdapter(DialogCalcExpand adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jBCancel_actionPerformed(e);
  }
}
