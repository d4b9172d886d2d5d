/*
 * Passes key-typed events to SheetMsrSql.handleKeyTyped; pressed and released keys are not
 * forwarded by this adapter.
 */
package com.valtavan.ide.msr;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class MsrSqlKeyAdapter extends KeyAdapter {
  SheetMsrSql sql;
  
  MsrSqlKeyAdapter(SheetMsrSql sql) {
    this.sql = sql;
  }
  
  public void keyTyped(KeyEvent k) {
    sql.handleKeyTyped(k);
  }
}
