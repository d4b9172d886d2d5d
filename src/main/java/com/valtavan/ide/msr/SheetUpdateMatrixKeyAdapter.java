/*
 * Sends key-typed events to SheetUpdateMatrix.handleEdit; key presses and releases keep
 * KeyAdapter's empty default handlers.
 */
package com.valtavan.ide.msr;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class SheetUpdateMatrixKeyAdapter extends KeyAdapter {
  SheetUpdateMatrix adaptee;

  SheetUpdateMatrixKeyAdapter(SheetUpdateMatrix adaptee){
    this.adaptee = adaptee;
  }
  public void keyTyped(KeyEvent e) {
    adaptee.handleEdit(e);
  }

}
