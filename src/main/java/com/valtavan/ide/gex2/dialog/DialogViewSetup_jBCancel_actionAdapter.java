/*
 * Forwards each action event from the Cancel button to DialogViewSetup.jBCancel_actionPerformed,
 * which closes the dialog without changing its option.
 */
package com.valtavan.ide.gex2.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogViewSetup_jBCancel_actionAdapter implements ActionListener {
  DialogViewSetup adaptee;

  DialogViewSetup_jBCancel_actionAdapter(DialogViewSetup adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jBCancel_actionPerformed(e);
  }
}
