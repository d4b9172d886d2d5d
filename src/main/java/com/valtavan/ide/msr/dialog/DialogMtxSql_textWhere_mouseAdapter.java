/*
 * Forwards clicks on the where field to DialogMtxSql.textWhere_mouseClicked, which opens the
 * expression editor on a left double-click.
 */
package com.valtavan.ide.msr.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DialogMtxSql_textWhere_mouseAdapter extends MouseAdapter {
  DialogMtxSql adaptee;

  DialogMtxSql_textWhere_mouseAdapter(DialogMtxSql adaptee) {
    this.adaptee = adaptee;
  }
  public void mouseClicked(MouseEvent e) {
    adaptee.textWhere_mouseClicked(e);
  }
}
