/*
 * Forwards key-pressed events, not typed or released ones, to the empty sheet's handleEvent.
 */
package com.valtavan.ide.msr;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class MsrEmptyKeyAdapter extends KeyAdapter {
  SheetMsrEmpty empty;
  
  MsrEmptyKeyAdapter(SheetMsrEmpty empty) {
    this.empty = empty;
  }
  
  public void keyPressed(KeyEvent k) {
    empty.handleEvent(k);
  }
}
