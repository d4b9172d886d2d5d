/*
 * Forwards Next/Back button presses to jBNext_actionPerformed on the DialogTsxWizard it was built
 * with.
 */
package com.valtavan.ide.tsx.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogTsxWizard_jBNext_actionAdapter implements ActionListener {
  DialogTsxWizard adaptee;

  DialogTsxWizard_jBNext_actionAdapter(DialogTsxWizard adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jBNext_actionPerformed(e);
  }
}
