/*
 * Forwards horizontal alignment changes to the dialog, which turns the indent spinner on or off
 * for center alignment.
 */
package com.valtavan.ide.gex.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogCellAlign_jCBHAlign_actionAdapter implements ActionListener {
  DialogCellAlign adaptee;
  DialogCellAlign_jCBHAlign_actionAdapter(DialogCellAlign adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) { adaptee.jCBHAlign_actionPerformed(e); }
}
