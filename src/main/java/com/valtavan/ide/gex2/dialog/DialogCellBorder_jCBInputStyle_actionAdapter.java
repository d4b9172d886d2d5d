/*
 * Passes each action event from the input-style combo to jCBInputStyle_actionPerformed on the
 * DialogCellBorder given at construction.
 */
package com.valtavan.ide.gex2.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogCellBorder_jCBInputStyle_actionAdapter implements ActionListener {
  DialogCellBorder adaptee;

  DialogCellBorder_jCBInputStyle_actionAdapter(DialogCellBorder adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jCBInputStyle_actionPerformed(e);
  }
}
