/*
 * Forwards the window-closing event to DialogSelectLevel.this_windowClosing, so the dialog's own
 * handler decides how closing is done.
 */
package com.valtavan.ide.gex2.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogSelectLevel_this_windowAdapter extends WindowAdapter {
  DialogSelectLevel adaptee;

  DialogSelectLevel_this_windowAdapter(DialogSelectLevel adaptee) {
    this.adaptee = adaptee;
  }
  public void windowClosing(WindowEvent e) {
    adaptee.this_windowClosing(e);
  }
}
