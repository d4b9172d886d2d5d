/*
 * Routes key-typed events to the export sheet's handleEvent; pressed and released keys are
 * ignored.
 */
package com.valtavan.ide.msr;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class ExportKeyAdapter extends KeyAdapter {
  SheetExport export;
  
  ExportKeyAdapter(SheetExport export) {
    this.export = export;
  }
  
  public void keyTyped(KeyEvent k) {
    export.handleEvent(k);
  }
}
