/*
 * Forwards each action event it receives to the jCBStyle_actionPerformed method of the
 * DialogCellBorder instance it was built with.
 */
package com.valtavan.ide.gex2.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogCellBorder_jCBStyle_actionAdapter implements ActionListener {
   DialogCellBorder adaptee;

   DialogCellBorder_jCBStyle_actionAdapter(DialogCellBorder adaptee) {
     this.adaptee = adaptee;
   }
   public void actionPerformed(ActionEvent e) {
     adaptee.jCBStyle_actionPerformed(e);
   }
}
