/*
 * Forwards every selection change to DialogExpression.listFunc_valueChanged, including events
 * whose getValueIsAdjusting is true, since it applies no filtering.
 */
package com.valtavan.ide.gex2.dialog;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class DialogExpression_listFunc_listSelectionAdapter
    implements ListSelectionListener {
  DialogExpression adaptee;

  DialogExpression_listFunc_listSelectionAdapter(DialogExpression adaptee) {
    this.adaptee = adaptee;
  }

  public void valueChanged(ListSelectionEvent e) {
    adaptee.listFunc_valueChanged(e);
  }
}
