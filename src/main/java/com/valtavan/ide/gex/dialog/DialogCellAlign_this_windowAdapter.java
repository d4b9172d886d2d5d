/*
 * Sends the window's close request to the dialog, so the window size is saved before it is
 * disposed.
 */
package com.valtavan.ide.gex.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogCellAlign_this_windowAdapter extends WindowAdapter {
  DialogCellAlign adaptee;
  DialogCellAlign_this_windowAdapter(DialogCellAlign adaptee) {
    this.adaptee = adaptee;
  }
  public void windowClosing(WindowEvent e) { adaptee.this_windowClosing(e); }
}
