/*
 * Window listener that passes the closing event to the dialog's own windowClosing method and
 * ignores all other window events.
 */
package com.valtavan.ide.common.function;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogFuncEditor_this_windowAdapter extends WindowAdapter {
  private DialogFuncEditor adaptee;

  DialogFuncEditor_this_windowAdapter(DialogFuncEditor adaptee) {
    this.adaptee = adaptee;
  }

  public void windowClosing(WindowEvent e) {
    adaptee.windowClosing(e);
  }
}
