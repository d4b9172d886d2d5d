/*
 * Forwards mouse clicks to SheetUpdateSql.handleMouseClicked; presses, releases and motion keep
 * MouseAdapter's empty default bodies.
 */
package com.valtavan.ide.msr;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class UpdateSqlMouseAdapter extends MouseAdapter {
  SheetUpdateSql sql;
  
  UpdateSqlMouseAdapter(SheetUpdateSql sql) {
    this.sql = sql;
  }
    
  public void mouseClicked(MouseEvent e) {
    sql.handleMouseClicked(e);
  }
}
