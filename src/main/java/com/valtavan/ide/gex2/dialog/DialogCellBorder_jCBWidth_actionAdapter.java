/*
 * Forwards each action event it receives to the jCBWidth_actionPerformed method of the
 * DialogCellBorder instance it was built with.
 */
package com.valtavan.ide.gex2.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogCellBorder_jCBWidth_actionAdapter implements ActionListener {
   DialogCellBorder adaptee;

   DialogCellBorder_jCBWidth_actionAdapter(DialogCellBorder adaptee) {
     this.adaptee = adaptee;
   }
   public void actionPerformed(ActionEvent e) {
     adaptee.jCBWidth_actionPerformed(e);
   }
}
