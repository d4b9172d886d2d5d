/*
 * Forwards the OK button's action event to the dialog's OK handler, which validates the inputs
 * before confirming.
 */
package com.valtavan.ide.prjx.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogNewProject_jBOK_actionAdapter implements ActionListener {
  DialogNewProject adaptee;

  DialogNewProject_jBOK_actionAdapter(DialogNewProject adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jBOK_actionPerformed(e);
  }
}
