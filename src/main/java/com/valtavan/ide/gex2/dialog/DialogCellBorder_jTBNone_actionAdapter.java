/*
 * Forwards each action event it receives to the jTBNone_actionPerformed method of the
 * DialogCellBorder instance it was built with.
 */
package com.valtavan.ide.gex2.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogCellBorder_jTBNone_actionAdapter implements ActionListener {
   DialogCellBorder adaptee;

   DialogCellBorder_jTBNone_actionAdapter(DialogCellBorder adaptee) {
     this.adaptee = adaptee;
   }
   public void actionPerformed(ActionEvent e) {
     adaptee.jTBNone_actionPerformed(e);
   }
}
