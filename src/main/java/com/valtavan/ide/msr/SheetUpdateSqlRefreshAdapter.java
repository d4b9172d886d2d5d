/*
 * Forwards action events from the component it is registered on to SheetUpdateSql.handleRefresh,
 * passing each event unchanged.
 */
package com.valtavan.ide.msr;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SheetUpdateSqlRefreshAdapter implements ActionListener {
  SheetUpdateSql adaptee;

  SheetUpdateSqlRefreshAdapter(SheetUpdateSql adaptee){
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.handleRefresh(e);
  }
}
