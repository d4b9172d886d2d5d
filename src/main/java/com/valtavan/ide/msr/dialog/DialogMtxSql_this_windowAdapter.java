/*
 * Forwards window-close requests to DialogMtxSql.this_windowClosing, which closes the dialog as a
 * cancel.
 */
package com.valtavan.ide.msr.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogMtxSql_this_windowAdapter extends WindowAdapter {
  DialogMtxSql adaptee;

  DialogMtxSql_this_windowAdapter(DialogMtxSql adaptee) {
    this.adaptee = adaptee;
  }
  public void windowClosing(WindowEvent e) {
    adaptee.this_windowClosing(e);
  }
}
