/*
 * Forwards tab changes to DialogMtxSql.tabDefine_stateChanged, which gives the detail tab an MTX
 * built from the current inputs.
 */
package com.valtavan.ide.msr.dialog;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class DialogMtxSql_tabDefine_changeAdapter implements ChangeListener {
  DialogMtxSql adaptee;

  DialogMtxSql_tabDefine_changeAdapter(DialogMtxSql adaptee) {
    this.adaptee = adaptee;
  }
  public void stateChanged(ChangeEvent e) {
    adaptee.tabDefine_stateChanged(e);
  }
}
