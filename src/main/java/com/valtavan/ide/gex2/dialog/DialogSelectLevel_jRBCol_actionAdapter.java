/*
 * Forwards each action event from the column radio button to
 * DialogSelectLevel.jRBCol_actionPerformed on the dialog given at construction.
 */
package com.valtavan.ide.gex2.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogSelectLevel_jRBCol_actionAdapter implements ActionListener {
  DialogSelectLevel adaptee;

  DialogSelectLevel_jRBCol_actionAdapter(DialogSelectLevel adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jRBCol_actionPerformed(e);
  }
}
