/*
 * Forwards action events from the component it is registered on to SheetUpdateMatrix.handleEdit,
 * which SheetUpdateMatrixKeyAdapter also calls.
 */
package com.valtavan.ide.msr;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SheetUpdateMatrixEditAdapter implements ActionListener {
  SheetUpdateMatrix adaptee;

  SheetUpdateMatrixEditAdapter(SheetUpdateMatrix adaptee){
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.handleEdit(e);
  }

}
