/*
 * Sends key-typed events to SheetUpdateTable.handleEdit; key press and release events keep
 * KeyAdapter's empty defaults.
 */
package com.valtavan.ide.msr;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class SheetUpdateTableKeyAdapter extends KeyAdapter {
  SheetUpdateTable table;
  SheetUpdateTableKeyAdapter(SheetUpdateTable tt){
    table = tt;
  }

  public void keyTyped(KeyEvent e) {
    table.handleEdit(e);
  }

}
