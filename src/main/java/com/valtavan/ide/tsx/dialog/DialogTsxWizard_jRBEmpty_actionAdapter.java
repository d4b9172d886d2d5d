/*
 * Forwards Empty radio selections to jRBEmpty_actionPerformed on the DialogTsxWizard it was built
 * with.
 */
package com.valtavan.ide.tsx.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogTsxWizard_jRBEmpty_actionAdapter implements ActionListener {
  DialogTsxWizard adaptee;

  DialogTsxWizard_jRBEmpty_actionAdapter(DialogTsxWizard adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jRBEmpty_actionPerformed(e);
  }
}
