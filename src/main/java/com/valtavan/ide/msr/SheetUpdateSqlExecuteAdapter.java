/*
 * Forwards action events from the component it is registered on to SheetUpdateSql.handleExecute,
 * passing each event unchanged.
 */
package com.valtavan.ide.msr;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SheetUpdateSqlExecuteAdapter implements ActionListener {
  SheetUpdateSql adaptee;

  SheetUpdateSqlExecuteAdapter(SheetUpdateSql adaptee){
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.handleExecute(e);
  }
}
