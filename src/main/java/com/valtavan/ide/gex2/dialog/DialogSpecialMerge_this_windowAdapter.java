/*
 * Forwards the window-closing event to DialogSpecialMerge.this_windowClosing, which closes the
 * dialog the same way Cancel does.
 */
package com.valtavan.ide.gex2.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogSpecialMerge_this_windowAdapter extends WindowAdapter {
  DialogSpecialMerge adaptee;

  DialogSpecialMerge_this_windowAdapter(DialogSpecialMerge adaptee) {
    this.adaptee = adaptee;
  }
  public void windowClosing(WindowEvent e) {
    adaptee.this_windowClosing(e);
  }
}
