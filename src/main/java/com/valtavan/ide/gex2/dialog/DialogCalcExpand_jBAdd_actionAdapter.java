/*
 * Forwards clicks on the > button to the dialog's jBAdd_actionPerformed, which moves the left
 * list's selection to the right list.
 */
package com.valtavan.ide.gex2.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogCalcExpand_jBAdd_actionAdapter
    implements ActionListener {
  DialogCalcExpand adaptee;

  DialogCalcExpand_jBAdd_actionAdapter(DialogCalcExpand adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jBAdd_actionPerformed(e);
  }
}
