/*
 * Routes action events from the component it is registered on to SheetMsrPTable.handleAction,
 * passing the event unchanged.
 */
package com.valtavan.ide.msr;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SheetMsrPTableActionAdapter implements ActionListener{
  SheetMsrPTable adaptee;
  SheetMsrPTableActionAdapter(SheetMsrPTable adaptee){
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.handleAction(e);
  }
}
