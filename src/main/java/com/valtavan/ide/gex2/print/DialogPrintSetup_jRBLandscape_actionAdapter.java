/*
 * Routes every action event it receives, unchanged, to jRBLandscape_actionPerformed on the
 * DialogPrintSetup passed to its constructor.
 */
package com.valtavan.ide.gex2.print;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogPrintSetup_jRBLandscape_actionAdapter implements ActionListener {
  DialogPrintSetup adaptee;

  DialogPrintSetup_jRBLandscape_actionAdapter(DialogPrintSetup adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jRBLandscape_actionPerformed(e);
  }
}
