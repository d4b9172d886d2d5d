/*
 * Forwards action events from the component it is registered on to SheetUpdateMatrix.handleSave,
 * passing each event unchanged.
 */
package com.valtavan.ide.msr;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SheetUpdateMatrixSaveAdapter implements ActionListener {
  SheetUpdateMatrix adaptee;

  SheetUpdateMatrixSaveAdapter(SheetUpdateMatrix adaptee){
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.handleSave(e);
  }
}
