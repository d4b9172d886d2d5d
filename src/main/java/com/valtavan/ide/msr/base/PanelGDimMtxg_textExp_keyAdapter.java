/*
 * Forwards key releases in the expression area to the panel, which stores the text as the row's
 * layer.
 */
package com.valtavan.ide.msr.base;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class PanelGDimMtxg_textExp_keyAdapter extends KeyAdapter {
  PanelGDimMtxg adaptee;

  PanelGDimMtxg_textExp_keyAdapter(PanelGDimMtxg adaptee) {
    this.adaptee = adaptee;
  }

  public void keyReleased(KeyEvent e) {
    adaptee.textExp_keyReleased(e);
  }
}
