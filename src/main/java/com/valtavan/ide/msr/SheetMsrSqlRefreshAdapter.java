/*
 * Passes action events from the component it listens on to SheetMsrSql.handleRefresh, without
 * inspecting or altering them.
 */
package com.valtavan.ide.msr;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SheetMsrSqlRefreshAdapter implements ActionListener {
  SheetMsrSql adaptee;
  SheetMsrSqlRefreshAdapter(SheetMsrSql adaptee){
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.handleRefresh(e);
  }

}
