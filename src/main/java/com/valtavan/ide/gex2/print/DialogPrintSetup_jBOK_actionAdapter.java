/*
 * Routes every action event it receives, unchanged, to jBOK_actionPerformed on the
 * DialogPrintSetup passed to its constructor.
 */
package com.valtavan.ide.gex2.print;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogPrintSetup_jBOK_actionAdapter implements ActionListener {
  DialogPrintSetup adaptee;

  DialogPrintSetup_jBOK_actionAdapter(DialogPrintSetup adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jBOK_actionPerformed(e);
  }
}
