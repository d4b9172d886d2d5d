/*
 * Forwards each action event from the OK button to DialogSpecialMerge.jBOK_actionPerformed, which
 * sets YES_OPTION and closes the dialog.
 */
package com.valtavan.ide.gex2.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogSpecialMerge_jBOK_actionAdapter implements ActionListener {
  DialogSpecialMerge adaptee;

  DialogSpecialMerge_jBOK_actionAdapter(DialogSpecialMerge adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jBOK_actionPerformed(e);
  }
}
