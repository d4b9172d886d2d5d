/*
 * Forwards Txt file radio selections to jRBTxt_actionPerformed on the DialogTsxWizard it was built
 * with.
 */
package com.valtavan.ide.tsx.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogTsxWizard_jRBTxt_actionAdapter implements ActionListener {
  DialogTsxWizard adaptee;

  DialogTsxWizard_jRBTxt_actionAdapter(DialogTsxWizard adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jRBTxt_actionPerformed(e);
  }
}
