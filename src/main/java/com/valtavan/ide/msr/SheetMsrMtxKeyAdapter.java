/*
 * Sends key-typed events to SheetMsrMtx.handleEdit, the method that edit actions also reach.
 */
package com.valtavan.ide.msr;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class SheetMsrMtxKeyAdapter extends KeyAdapter {
  SheetMsrMtx adaptee;
  SheetMsrMtxKeyAdapter(SheetMsrMtx adaptee){
    this.adaptee = adaptee;
  }

  public void keyTyped(KeyEvent e) {
    adaptee.handleEdit(e);
  }
}
