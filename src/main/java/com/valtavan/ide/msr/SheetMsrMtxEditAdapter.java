/*
 * Routes each action event unchanged to SheetMsrMtx.handleEdit, a method that
 * SheetMsrMtxKeyAdapter also calls for typed keys.
 */
package com.valtavan.ide.msr;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SheetMsrMtxEditAdapter implements ActionListener {
  SheetMsrMtx adaptee;
  SheetMsrMtxEditAdapter(SheetMsrMtx adaptee){
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.handleEdit(e);
  }
}
