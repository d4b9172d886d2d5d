/*
 * Forwards key-release events to PanelGDimUpdateSql.textExp_keyReleased; the other key callbacks
 * keep KeyAdapter's empty defaults.
 */
package com.valtavan.ide.msr.base;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class PanelGDimUpdateSql_textExp_keyAdapter extends KeyAdapter {
  PanelGDimUpdateSql adaptee;

  PanelGDimUpdateSql_textExp_keyAdapter(PanelGDimUpdateSql adaptee) {
    this.adaptee = adaptee;
  }

  public void keyReleased(KeyEvent e) {
    adaptee.textExp_keyReleased(e);
  }
}
