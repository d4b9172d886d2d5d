/*
 * Forwards action events from the component it is registered on to SheetMsrSql.handleEdit, passing
 * the event unchanged.
 */
package com.valtavan.ide.msr;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SheetMsrSqlEditAdapter implements ActionListener {
  SheetMsrSql adaptee;
  SheetMsrSqlEditAdapter(SheetMsrSql adaptee){
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e){
    adaptee.handleEdit(e);
  }

}
