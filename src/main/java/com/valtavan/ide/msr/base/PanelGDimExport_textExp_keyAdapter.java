/*
 * Key listener that hands every key release to the panel's textExp_keyReleased, passing the
 * original event on unchanged.
 */
package com.valtavan.ide.msr.base;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Forwards key releases in expArea to textExp_keyReleased.
 */
class PanelGDimExport_textExp_keyAdapter extends KeyAdapter {
  PanelGDimExport adaptee;

  PanelGDimExport_textExp_keyAdapter(PanelGDimExport adaptee) {
    this.adaptee = adaptee;
  }

  public void keyReleased(KeyEvent e) {
    adaptee.textExp_keyReleased(e);
  }
}
