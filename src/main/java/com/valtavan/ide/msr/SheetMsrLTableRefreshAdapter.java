/*
 * Forwards action events from the component it is registered on to SheetMsrLTable.handleRefresh,
 * not to its general action handler.
 */
package com.valtavan.ide.msr;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SheetMsrLTableRefreshAdapter implements ActionListener{
  SheetMsrLTable adaptee;
  SheetMsrLTableRefreshAdapter(SheetMsrLTable adaptee){
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.handleRefresh(e);
  }
  }
