/*
 * Forwards action events from the component it is registered on to SheetUpdateSql.handleSave,
 * passing the event unchanged.
 */
package com.valtavan.ide.msr;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SheetUpdateSqlSaveAdapter implements ActionListener {
  SheetUpdateSql adaptee;

  SheetUpdateSqlSaveAdapter(SheetUpdateSql adaptee){
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.handleSave(e);
  }
}
