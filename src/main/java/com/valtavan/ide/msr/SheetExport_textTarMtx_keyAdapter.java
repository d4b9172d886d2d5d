/*
 * Forwards key-typed events to SheetExport.textTarMtx_keyTyped; key presses and releases stay on
 * KeyAdapter's empty default handlers.
 */
package com.valtavan.ide.msr;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class SheetExport_textTarMtx_keyAdapter extends KeyAdapter {
  SheetExport adaptee;

  SheetExport_textTarMtx_keyAdapter(SheetExport adaptee) {
    this.adaptee = adaptee;
  }

  public void keyTyped(KeyEvent e) {
    adaptee.textTarMtx_keyTyped(e);
  }
}
