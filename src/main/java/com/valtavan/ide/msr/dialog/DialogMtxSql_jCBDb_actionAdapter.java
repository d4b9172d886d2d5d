/*
 * Forwards database combo actions to DialogMtxSql.jCBDb_actionPerformed, which reloads the table
 * list unless a refresh is running.
 */
package com.valtavan.ide.msr.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogMtxSql_jCBDb_actionAdapter implements ActionListener {
  DialogMtxSql adaptee;

  DialogMtxSql_jCBDb_actionAdapter(DialogMtxSql adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jCBDb_actionPerformed(e);
  }
}
