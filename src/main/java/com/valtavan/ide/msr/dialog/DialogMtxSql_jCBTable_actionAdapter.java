/*
 * Forwards table combo actions to DialogMtxSql.jCBTable_actionPerformed, which reloads the panel
 * column lists unless a refresh is running.
 */
package com.valtavan.ide.msr.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogMtxSql_jCBTable_actionAdapter implements ActionListener {
  DialogMtxSql adaptee;

  DialogMtxSql_jCBTable_actionAdapter(DialogMtxSql adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jCBTable_actionPerformed(e);
  }
}
