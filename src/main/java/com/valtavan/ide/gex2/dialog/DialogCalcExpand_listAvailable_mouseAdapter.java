/*
 * Passes every mouse click on the available list to the dialog, which acts only on left
 * double-clicks by adding the selection.
 */
package com.valtavan.ide.gex2.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DialogCalcExpand_listAvailable_mouseAdapter
    extends MouseAdapter {
  DialogCalcExpand adaptee;

  DialogCalcExpand_listAvailable_mouseAdapter(DialogCalcExpand adaptee) {
    this.adaptee = adaptee;
  }
  public void mouseClicked(MouseEvent e) {
    adaptee.listAvailable_mouseClicked(e);
  }
}
