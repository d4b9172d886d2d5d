/*
 * Sends each action event to the empty sheet's handleEvent, keeping the handling logic inside the
 * sheet itself.
 */
package com.valtavan.ide.msr;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MsrEmptyActionListener implements ActionListener {
  SheetMsrEmpty empty;
  
  MsrEmptyActionListener(SheetMsrEmpty empty) {
    this.empty = empty;
  }
  
  public void actionPerformed(ActionEvent e) {
    empty.handleEvent(e);
  }
}
