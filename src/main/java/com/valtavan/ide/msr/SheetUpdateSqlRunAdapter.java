/*
 * Sends action events from the component it is registered on to SheetUpdateSql.handleRun, passing
 * the event unchanged.
 */
package com.valtavan.ide.msr;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SheetUpdateSqlRunAdapter implements ActionListener {
  SheetUpdateSql adaptee;

  SheetUpdateSqlRunAdapter(SheetUpdateSql adaptee){
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.handleRun(e);
  }
}
