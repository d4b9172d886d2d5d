/*
 * Forwards each action event from the row radio button to DialogSelectLevel.jRBRow_actionPerformed
 * on the dialog passed to the constructor.
 */
package com.valtavan.ide.gex2.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogSelectLevel_jRBRow_actionAdapter implements ActionListener {
  DialogSelectLevel adaptee;

  DialogSelectLevel_jRBRow_actionAdapter(DialogSelectLevel adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jRBRow_actionPerformed(e);
  }
}
