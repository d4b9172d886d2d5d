/*
 * Sends key-typed events to SheetMtxExport.handleExport rather than to handleInput, which
 * SheetMtxExportKeyAdapter calls for typed keys.
 */
package com.valtavan.ide.msr;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class SheetMtxExportTypeAdapter extends KeyAdapter {
  SheetMtxExport adaptee;

  SheetMtxExportTypeAdapter(SheetMtxExport adaptee){
    this.adaptee = adaptee;
  }

  public void keyTyped(KeyEvent e) {
    adaptee.handleExport(e);
  }
}
