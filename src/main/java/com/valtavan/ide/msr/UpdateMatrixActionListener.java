/*
 * Sends each action event to SheetUpdateMatrix.handleAction; it is one of two action listeners for
 * that sheet, each calling a different handler method.
 */
package com.valtavan.ide.msr;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class UpdateMatrixActionListener implements ActionListener {
  SheetUpdateMatrix matrix;
  
  UpdateMatrixActionListener(SheetUpdateMatrix matrix) {
    this.matrix = matrix;
  }
  
  public void actionPerformed(ActionEvent e) {
    matrix.handleAction(e);
  }
}
