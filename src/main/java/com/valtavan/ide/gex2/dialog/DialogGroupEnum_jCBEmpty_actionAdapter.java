/*
 * Forwards each jCBEmpty click to the held DialogGroupEnum, which enables or disables the
 * empty-group label and field.
 */
package com.valtavan.ide.gex2.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogGroupEnum_jCBEmpty_actionAdapter implements ActionListener {
  DialogGroupEnum adaptee;

  DialogGroupEnum_jCBEmpty_actionAdapter(DialogGroupEnum adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jCBEmpty_actionPerformed(e);
  }
}
