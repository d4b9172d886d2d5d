/*
 * Passes every mouse click on the chosen list to the dialog, which acts only on left double-clicks
 * by deleting the selection.
 */
package com.valtavan.ide.gex2.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DialogCalcExpand_listSelect_mouseAdapter
    extends MouseAdapter {
  DialogCalcExpand adaptee;

  DialogCalcExpand_listSelect_mouseAdapter(DialogCalcExpand adaptee) {
    this.adaptee = adaptee;
  }
  public void mouseClicked(MouseEvent e) {
    adaptee.listSelect_mouseClicked(e);
  }
}
