/*
 * Forwards only mouse-release events to DialogCellBorder.jCBWidth_mouseReleased; the other
 * MouseAdapter callbacks keep their empty defaults.
 */
package com.valtavan.ide.gex2.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DialogCellBorder_jCBWidth_mouseAdapter extends MouseAdapter {
   DialogCellBorder adaptee;

   DialogCellBorder_jCBWidth_mouseAdapter(DialogCellBorder adaptee) {
     this.adaptee = adaptee;
   }
   public void mouseReleased(MouseEvent e) {
     adaptee.jCBWidth_mouseReleased(e);
   }
}
