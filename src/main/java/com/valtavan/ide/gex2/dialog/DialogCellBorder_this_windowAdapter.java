/*
 * Forwards only window-closing events to DialogCellBorder.this_windowClosing; all other
 * WindowAdapter callbacks stay empty.
 */
package com.valtavan.ide.gex2.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogCellBorder_this_windowAdapter extends WindowAdapter {
   DialogCellBorder adaptee;

   DialogCellBorder_this_windowAdapter(DialogCellBorder adaptee) {
     this.adaptee = adaptee;
   }
   public void windowClosing(WindowEvent e) {
     adaptee.this_windowClosing(e);
   }
}
