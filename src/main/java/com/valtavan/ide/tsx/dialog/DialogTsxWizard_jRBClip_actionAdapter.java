/*
 * Forwards Clipboard radio selections to jRBClip_actionPerformed on the DialogTsxWizard it was
 * built with.
 */
package com.valtavan.ide.tsx.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogTsxWizard_jRBClip_actionAdapter implements ActionListener {
  DialogTsxWizard adaptee;

  DialogTsxWizard_jRBClip_actionAdapter(DialogTsxWizard adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jRBClip_actionPerformed(e);
  }
}
