/*
 * Forwards only window-closing events to DialogGexProperty.this_windowClosing; all other
 * WindowAdapter callbacks stay empty.
 */
package com.valtavan.ide.gex2.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogGexProperty_this_windowAdapter extends WindowAdapter {
   DialogGexProperty adaptee;

   DialogGexProperty_this_windowAdapter(DialogGexProperty adaptee) {
     this.adaptee = adaptee;
   }
   public void windowClosing(WindowEvent e) {
     adaptee.this_windowClosing(e);
   }
}
