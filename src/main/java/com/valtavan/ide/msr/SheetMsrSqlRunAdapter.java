/*
 * Sends action events from the component it is registered on to SheetMsrSql.handleRun, without
 * changing them.
 */
package com.valtavan.ide.msr;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SheetMsrSqlRunAdapter implements ActionListener {
  SheetMsrSql adaptee;
  SheetMsrSqlRunAdapter(SheetMsrSql adaptee){
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.handleRun(e);
  }
}
