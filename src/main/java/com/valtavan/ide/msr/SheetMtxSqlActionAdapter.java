/*
 * Routes action events from the component it is registered on to SheetMtxSql.handleAction, passing
 * the event unchanged.
 */
package com.valtavan.ide.msr;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SheetMtxSqlActionAdapter implements ActionListener{
  SheetMtxSql adaptee;
  SheetMtxSqlActionAdapter(SheetMtxSql adaptee){
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.handleAction(e);
  }
}
