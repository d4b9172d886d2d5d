/*
 * Forwards clicks on the >> button to jBAll_actionPerformed, which copies every available column
 * into the chosen-columns list.
 */
package com.valtavan.ide.gex2.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogCalcExpand_jBAll_actionAdapter
    implements ActionListener {
  DialogCalcExpand adaptee;

  DialogCalcExpand_jBAll_actionAdapter(DialogCalcExpand adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jBAll_actionPerformed(e);
  }
}
