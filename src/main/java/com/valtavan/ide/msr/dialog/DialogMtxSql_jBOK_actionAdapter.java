/*
 * Forwards OK button clicks to DialogMtxSql.jBOK_actionPerformed, which validates the input before
 * closing with OK.
 */
package com.valtavan.ide.msr.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogMtxSql_jBOK_actionAdapter implements ActionListener {
  DialogMtxSql adaptee;

  DialogMtxSql_jBOK_actionAdapter(DialogMtxSql adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jBOK_actionPerformed(e);
  }
}
