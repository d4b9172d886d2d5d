/*
 * Forwards Cancel button presses to jBCancel_actionPerformed on the DialogTsxWizard it was built
 * with.
 */
package com.valtavan.ide.tsx.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogTsxWizard_jBCancel_actionAdapter implements ActionListener {
  DialogTsxWizard adaptee;

  DialogTsxWizard_jBCancel_actionAdapter(DialogTsxWizard adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jBCancel_actionPerformed(e);
  }
}
