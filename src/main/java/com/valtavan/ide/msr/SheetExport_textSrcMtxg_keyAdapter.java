/*
 * Forwards key-typed events to SheetExport.textSrcMtxg_keyTyped; key presses and releases fall
 * through to KeyAdapter's empty defaults.
 */
package com.valtavan.ide.msr;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class SheetExport_textSrcMtxg_keyAdapter extends KeyAdapter {
  SheetExport adaptee;

  SheetExport_textSrcMtxg_keyAdapter(SheetExport adaptee) {
    this.adaptee = adaptee;
  }

  public void keyTyped(KeyEvent e) {
    adaptee.textSrcMtxg_keyTyped(e);
  }
}
