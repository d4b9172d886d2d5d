/*
 * Forwards key-typed events to SheetMsrPTable.handleInput; key presses and releases keep
 * KeyAdapter's empty defaults.
 */
package com.valtavan.ide.msr;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class SheetMsrPTableKeyAdapter extends KeyAdapter {
  SheetMsrPTable adaptee;
  SheetMsrPTableKeyAdapter(SheetMsrPTable adaptee){
    this.adaptee = adaptee;
  }

  public void keyTyped(KeyEvent e) {
    adaptee.handleInput(e);
  }
}
