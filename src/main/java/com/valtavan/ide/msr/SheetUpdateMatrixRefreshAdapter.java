/*
 * Forwards action events from the component it is registered on to
 * SheetUpdateMatrix.handleRefresh, passing each event unchanged.
 */
package com.valtavan.ide.msr;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SheetUpdateMatrixRefreshAdapter implements ActionListener {
  SheetUpdateMatrix adaptee;

  SheetUpdateMatrixRefreshAdapter(SheetUpdateMatrix adaptee){
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.handleRefresh(e);
  }
}
