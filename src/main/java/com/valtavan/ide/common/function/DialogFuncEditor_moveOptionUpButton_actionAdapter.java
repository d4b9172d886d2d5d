/*
 * Action listener that hands each event unchanged to moveOptionUp on the DialogFuncEditor it was
 * built with, and does nothing else.
 */
package com.valtavan.ide.common.function;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogFuncEditor_moveOptionUpButton_actionAdapter implements ActionListener {
  private DialogFuncEditor adaptee;

  DialogFuncEditor_moveOptionUpButton_actionAdapter(DialogFuncEditor adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.moveOptionUp(e);
  }
}
