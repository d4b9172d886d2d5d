/*
 * Forwards key-typed events to SheetMtxExport.handleInput; key presses and releases keep
 * KeyAdapter's empty default handlers.
 */
package com.valtavan.ide.msr;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class SheetMtxExportKeyAdapter extends KeyAdapter {
  SheetMtxExport adaptee;

  SheetMtxExportKeyAdapter(SheetMtxExport adaptee){
    this.adaptee = adaptee;
  }

  public void keyTyped(KeyEvent e) {
    adaptee.handleInput(e);
  }
}
