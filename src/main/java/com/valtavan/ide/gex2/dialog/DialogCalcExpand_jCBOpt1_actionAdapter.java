/*
 * Forwards clicks on the jCBOpt1 check box to the dialog, which unticks jCBOptf whenever both
 * would otherwise be ticked.
 */
package com.valtavan.ide.gex2.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogCalcExpand_jCBOpt1_actionAdapter
    implements ActionListener {
  DialogCalcExpand adaptee;

  DialogCalcExpand_jCBOpt1_actionAdapter(DialogCalcExpand adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jCBOpt1_actionPerformed(e);
  }
}
