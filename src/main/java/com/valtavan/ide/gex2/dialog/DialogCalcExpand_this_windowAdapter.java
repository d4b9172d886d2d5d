/*
 * Routes the window close box to the dialog's this_windowClosing, which closes it the same way the
 * Cancel button does.
 */
package com.valtavan.ide.gex2.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogCalcExpand_this_windowAdapter
    extends WindowAdapter {
  DialogCalcExpand adaptee;

  DialogCalcExpand_this_windowAdapter(DialogCalcExpand adaptee) {
    this.adaptee = adaptee;
  }
  public void windowClosing(WindowEvent e) {
    adaptee.this_windowClosing(e);
  }
}
