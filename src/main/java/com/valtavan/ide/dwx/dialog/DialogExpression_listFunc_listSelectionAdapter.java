/*
 * Forwards every list selection change event, unchanged, to listFunc_valueChanged on the
 * DialogExpression it was built with, keeping no other state.
 */
package com.valtavan.ide.dwx.dialog;

import javax.swing.event.ListSelectionEvent;

class DialogExpression_listFunc_listSelectionAdapter implements javax.swing.event.ListSelectionListener {
  DialogExpression adaptee;

  DialogExpression_listFunc_listSelectionAdapter(DialogExpression adaptee) {
    this.adaptee = adaptee;
  }
  public void valueChanged(ListSelectionEvent e) {
    adaptee.listFunc_valueChanged(e);
  }
}
