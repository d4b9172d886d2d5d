/*
 * Passes each action event from the color combo to jCBColor_actionPerformed on the
 * DialogCellBorder given at construction.
 */
package com.valtavan.ide.gex2.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogCellBorder_jCBColor_actionAdapter implements ActionListener {
  DialogCellBorder adaptee;

  DialogCellBorder_jCBColor_actionAdapter(DialogCellBorder adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jCBColor_actionPerformed(e);
  }
}
