/*
 * Passes each action event from the OK button to jBOK_actionPerformed on the DialogCellBorder
 * given at construction.
 */
package com.valtavan.ide.gex2.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogCellBorder_jBOK_actionAdapter implements ActionListener {
  DialogCellBorder adaptee;

  DialogCellBorder_jBOK_actionAdapter(DialogCellBorder adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jBOK_actionPerformed(e);
  }
}
