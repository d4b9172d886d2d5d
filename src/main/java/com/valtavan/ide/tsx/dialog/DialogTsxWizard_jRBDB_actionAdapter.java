/*
 * Forwards Database radio selections to jRBDB_actionPerformed on the DialogTsxWizard it was built
 * with.
 */
package com.valtavan.ide.tsx.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogTsxWizard_jRBDB_actionAdapter implements ActionListener {
  DialogTsxWizard adaptee;

  DialogTsxWizard_jRBDB_actionAdapter(DialogTsxWizard adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jRBDB_actionPerformed(e);
  }
}
