/*
 * Action listener that hands each event unchanged to moveFuncDown on the DialogFuncEditor it was
 * built with, and does nothing else.
 */
package com.valtavan.ide.common.function;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogFuncEditor_moveFuncDownButton_actionAdapter implements ActionListener {
  private DialogFuncEditor adaptee;

  DialogFuncEditor_moveFuncDownButton_actionAdapter(DialogFuncEditor adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.moveFuncDown(e);
  }
}
