/*
 * Sends each action event to SheetUpdateMatrix.handleOtherAction, so components registered with it
 * bypass the sheet's main handleAction path.
 */
package com.valtavan.ide.msr;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class UpdateMatrixSecondActionListener implements ActionListener {
  SheetUpdateMatrix matrix;
  
  UpdateMatrixSecondActionListener(SheetUpdateMatrix matrix) {
    this.matrix = matrix;
  }
  
  public void actionPerformed(ActionEvent e) {
    matrix.handleOtherAction(e);
  }
}
