/*
 * Forwards each key-typed event to SheetUpdateSql.handleKeyTyped; pressed and released events are
 * not handled here.
 */
package com.valtavan.ide.msr;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class UpdateSqlKeyAdapter extends KeyAdapter {
  SheetUpdateSql sql;
  
  UpdateSqlKeyAdapter(SheetUpdateSql sql) {
    this.sql = sql;
  }
  
  public void keyTyped(KeyEvent k) {
    sql.handleKeyTyped(k);
  }
}
