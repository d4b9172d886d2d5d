/*
 * Passes each change event to SheetMtxSql.handleAction, the method name that
 * SheetMtxSqlActionAdapter also uses for action events.
 */
package com.valtavan.ide.msr;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class SheetMtxSqlChangeAdapter implements ChangeListener {
  SheetMtxSql adaptee;

  SheetMtxSqlChangeAdapter(SheetMtxSql adaptee){
    this.adaptee = adaptee;
  }
  public void stateChanged(ChangeEvent e) {
    adaptee.handleAction(e);
  }
}
