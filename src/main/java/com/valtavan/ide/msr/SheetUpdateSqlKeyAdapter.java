/*
 * Calls SheetUpdateSql.handleEdit on key release, not on key typed; presses and typed keys keep
 * KeyAdapter's empty defaults.
 */
package com.valtavan.ide.msr;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class SheetUpdateSqlKeyAdapter extends KeyAdapter {
  SheetUpdateSql adaptee;

  SheetUpdateSqlKeyAdapter(SheetUpdateSql adaptee){
    this.adaptee = adaptee;
  }

  public void keyReleased(KeyEvent e) {
    adaptee.handleEdit(e);
  }

}
