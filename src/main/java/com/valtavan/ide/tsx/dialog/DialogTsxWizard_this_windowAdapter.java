package com.valtavan.ide.tsx.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Forwards the wizard window's close button to the dialog's package-level handler method.
 */
class DialogTsxWizard_this_windowAdapter extends WindowAdapter {
  DialogTsxWizard adaptee;

  DialogTsxWizard_this_windowAdapter(DialogTsxWizard adaptee) {
    this.adaptee = adaptee;
  }
  public void windowClosing(WindowEvent e) {
    adaptee.this_windowClosing(e);
  }
}
