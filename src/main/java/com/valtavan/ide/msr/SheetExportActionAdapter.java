/*
 * Routes action events from the component it is registered on to SheetExport.handleAction, passing
 * the event unchanged.
 */
package com.valtavan.ide.msr;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SheetExportActionAdapter implements ActionListener {
  SheetExport adaptee;
  SheetExportActionAdapter(SheetExport adaptee){
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e){
    adaptee.handleAction(e);
  }
}
