/*
 * Routes action events from the component it is registered on to SheetMtxExport.handleExport,
 * passing the event unchanged.
 */
package com.valtavan.ide.msr;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SheetMtxExportActionAdapter implements ActionListener {
  SheetMtxExport adaptee;
  SheetMtxExportActionAdapter(SheetMtxExport adaptee){
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.handleExport(e);
  }
}
