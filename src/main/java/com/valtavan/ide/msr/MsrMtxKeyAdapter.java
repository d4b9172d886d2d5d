/*
 * Hands each key-typed event to SheetMsrMtx.handleKeyTyped; pressed and released events do nothing
 * here.
 */
package com.valtavan.ide.msr;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class MsrMtxKeyAdapter extends KeyAdapter {
  SheetMsrMtx mtx;
  
  MsrMtxKeyAdapter(SheetMsrMtx mtx) {
    this.mtx = mtx;
  }
  
  public void keyTyped(KeyEvent k) {
    mtx.handleKeyTyped(k);
  }
}
