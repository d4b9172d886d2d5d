/*
 * Forwards action events from the component it is registered on to SheetMsrMtx.handleSave, passing
 * the event unchanged.
 */
package com.valtavan.ide.msr;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SheetMsrMtxSaveAdapter implements ActionListener {
  SheetMsrMtx adaptee;
  SheetMsrMtxSaveAdapter(SheetMsrMtx adaptee){
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.handleSave(e);
  }
}
