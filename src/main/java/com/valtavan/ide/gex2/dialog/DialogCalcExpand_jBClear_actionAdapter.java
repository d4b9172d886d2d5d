/*
 * Forwards clicks on the << button to jBClear_actionPerformed, which empties the dialog's list of
 * chosen columns entirely.
 */
package com.valtavan.ide.gex2.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogCalcExpand_jBClear_actionAdapter
    implements ActionListener {
  DialogCalcExpand adaptee;

  DialogCalcExpand_jBClear_actionAdapter(DialogCalcExpand adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jBClear_actionPerformed(e);
  }
}
