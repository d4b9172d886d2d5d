/*
 * Routes key-typed events to SheetUpdateTable.handleKeyTyped, unlike UpdateTableKeyTypedAdapter,
 * which sends them to handleEvent instead.
 */
package com.valtavan.ide.msr;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class UpdateTableKeyAdapter extends KeyAdapter {
  SheetUpdateTable table;
  
  UpdateTableKeyAdapter(SheetUpdateTable table) {
    this.table = table;
  }
  
  public void keyTyped(KeyEvent k) {
    table.handleKeyTyped(k);
  }
}
