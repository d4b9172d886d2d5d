/*
 * Forwards key-released events to SheetMtxSql.handleKeyReleased; typed and pressed keys keep the
 * adapter's empty defaults.
 */
package com.valtavan.ide.msr;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class MtxSqlKeyAdapter extends KeyAdapter {
  SheetMtxSql sql;
  
  MtxSqlKeyAdapter(SheetMtxSql sql) {
    this.sql = sql;
  }
  
  public void keyReleased(KeyEvent k) {
    sql.handleKeyReleased(k);
  }
}
