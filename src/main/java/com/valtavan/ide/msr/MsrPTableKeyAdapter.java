/*
 * Passes key-typed events to SheetMsrPTable.handleKeyTyped; key presses and releases fall through
 * to empty defaults.
 */
package com.valtavan.ide.msr;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class MsrPTableKeyAdapter extends KeyAdapter {
  SheetMsrPTable table;
  
  MsrPTableKeyAdapter(SheetMsrPTable table) {
    this.table = table;
  }
  
  public void keyTyped(KeyEvent k) {
    table.handleKeyTyped(k);
  }
}
