/*
 * Forwards action events from the component it is registered on to SheetMtxSql.handleRefresh,
 * passing the event unchanged.
 */
package com.valtavan.ide.msr;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SheetMtxSqlRefreshAdapter implements ActionListener{

  SheetMtxSql adaptee;
  SheetMtxSqlRefreshAdapter(SheetMtxSql adaptee){
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
   adaptee.handleRefresh(e);
 }

}
