/*
 * Forwards Finish button presses to jBFinish_actionPerformed on the DialogTsxWizard it was built
 * with.
 */
package com.valtavan.ide.tsx.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogTsxWizard_jBFinish_actionAdapter implements ActionListener {
  DialogTsxWizard adaptee;

  DialogTsxWizard_jBFinish_actionAdapter(DialogTsxWizard adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jBFinish_actionPerformed(e);
  }
}
