/*
 * Forwards Cancel button clicks to DialogMtxSql.jBCancel_actionPerformed, which closes the dialog
 * without changing its option.
 */
package com.valtavan.ide.msr.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogMtxSql_jBCancel_actionAdapter implements ActionListener {
  DialogMtxSql adaptee;

  DialogMtxSql_jBCancel_actionAdapter(DialogMtxSql adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jBCancel_actionPerformed(e);
  }
}
