/*
 * Routes action events from the component it is registered on to SheetMsrLTable.handleAction,
 * passing the event unchanged.
 */
package com.valtavan.ide.msr;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SheetMsrLTableActionAdapter implements ActionListener{
  SheetMsrLTable adaptee;
  SheetMsrLTableActionAdapter(SheetMsrLTable adaptee){
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.handleAction(e);
  }

}
