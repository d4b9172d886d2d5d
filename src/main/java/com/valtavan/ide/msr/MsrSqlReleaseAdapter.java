/*
 * Forwards only key-released events to SheetMsrSql.handleKeyReleased, separate from the typed-key
 * adapter for the same sheet.
 */
package com.valtavan.ide.msr;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class MsrSqlReleaseAdapter extends KeyAdapter {
  SheetMsrSql sql;
  
  MsrSqlReleaseAdapter(SheetMsrSql sql) {
    this.sql = sql;
  }
  
  public void keyReleased(KeyEvent k) {
    sql.handleKeyReleased(k);
  }
}
