/*
 * Routes window-closing events, unchanged, to this_windowClosing on the DialogPrintSetup passed to
 * its constructor.
 */
package com.valtavan.ide.gex2.print;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogPrintSetup_this_windowAdapter extends WindowAdapter {
  DialogPrintSetup adaptee;

  DialogPrintSetup_this_windowAdapter(DialogPrintSetup adaptee) {
    this.adaptee = adaptee;
  }

  public void windowClosing(WindowEvent e) {
    adaptee.this_windowClosing(e);
  }
}
