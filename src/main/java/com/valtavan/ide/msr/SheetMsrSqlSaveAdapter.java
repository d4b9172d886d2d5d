/*
 * Forwards action events from the component it is registered on to SheetMsrSql.handleSave, passing
 * the event unchanged.
 */
package com.valtavan.ide.msr;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SheetMsrSqlSaveAdapter implements ActionListener{
  SheetMsrSql adaptee;
  SheetMsrSqlSaveAdapter(SheetMsrSql adaptee){
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.handleSave(e);
  }
}
