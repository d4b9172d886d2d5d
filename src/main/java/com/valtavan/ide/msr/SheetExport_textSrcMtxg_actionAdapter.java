/*
 * Sends action events from the component it is attached to on to
 * SheetExport.textSrcMtxg_actionPerformed, leaving the event untouched.
 */
package com.valtavan.ide.msr;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SheetExport_textSrcMtxg_actionAdapter implements ActionListener {
  SheetExport adaptee;

  SheetExport_textSrcMtxg_actionAdapter(SheetExport adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.textSrcMtxg_actionPerformed(e);
  }
}
