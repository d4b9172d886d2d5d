/*
 * Forwards action events to SheetUpdateSql.handleEdit; SheetUpdateSqlKeyAdapter calls handleEdit
 * too, but on key release.
 */
package com.valtavan.ide.msr;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SheetUpdateSqlEditAdapter implements ActionListener {
  SheetUpdateSql adaptee;

  SheetUpdateSqlEditAdapter(SheetUpdateSql adaptee){
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.handleEdit(e);
  }
}
