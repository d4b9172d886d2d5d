/*
 * Forwards clicks on the jCBOptf check box to the dialog, which unticks jCBOpt1 whenever both
 * would otherwise be ticked.
 */
package com.valtavan.ide.gex2.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogCalcExpand_jCBOptf_actionAdapter
    implements ActionListener {
  DialogCalcExpand adaptee;

  DialogCalcExpand_jCBOptf_actionAdapter(DialogCalcExpand adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jCBOptf_actionPerformed(e);
  }
}
