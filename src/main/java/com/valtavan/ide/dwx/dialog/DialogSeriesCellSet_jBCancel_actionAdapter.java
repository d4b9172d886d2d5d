/*
 * Forwards Cancel button clicks to the dialog's jBCancel_actionPerformed, which closes it while
 * leaving its option as cancel.
 */
package com.valtavan.ide.dwx.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogSeriesCellSet_jBCancel_actionAdapter implements ActionListener {
  DialogSeriesCellSet adaptee;

  DialogSeriesCellSet_jBCancel_actionAdapter(DialogSeriesCellSet adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jBCancel_actionPerformed(e);
  }
}
