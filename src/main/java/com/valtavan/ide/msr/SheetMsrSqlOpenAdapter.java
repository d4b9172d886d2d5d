/*
 * Forwards action events from the component it is registered on to SheetMsrSql.handleOpen, passing
 * the event unchanged.
 */
package com.valtavan.ide.msr;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SheetMsrSqlOpenAdapter implements ActionListener{
  SheetMsrSql adaptee;
  SheetMsrSqlOpenAdapter(SheetMsrSql adaptee){
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.handleOpen(e);
  }
}
