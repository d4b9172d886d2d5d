/*
 * Sends a window-closing event to the dialog's close handler, which closes it just as Cancel does.
 */
package com.valtavan.ide.prjx.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogNewProject_this_windowAdapter extends WindowAdapter {
  DialogNewProject adaptee;

  DialogNewProject_this_windowAdapter(DialogNewProject adaptee) {
    this.adaptee = adaptee;
  }

  public void windowClosing(WindowEvent e) {
    adaptee.this_windowClosing(e);
  }
}
