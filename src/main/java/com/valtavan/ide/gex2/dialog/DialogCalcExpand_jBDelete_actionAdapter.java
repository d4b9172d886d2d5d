/*
 * Forwards clicks on the < button to jBDelete_actionPerformed, which removes the selected entries
 * from the chosen-columns list.
 */
package com.valtavan.ide.gex2.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogCalcExpand_jBDelete_actionAdapter
    implements ActionListener {
  DialogCalcExpand adaptee;

  DialogCalcExpand_jBDelete_actionAdapter(DialogCalcExpand adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jBDelete_actionPerformed(e);
  }
}
