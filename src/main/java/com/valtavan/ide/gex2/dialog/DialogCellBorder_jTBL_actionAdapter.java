/*
 * Forwards each action event it receives to jTBL_actionPerformed on the DialogCellBorder instance
 * passed to its constructor.
 */
package com.valtavan.ide.gex2.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogCellBorder_jTBL_actionAdapter implements ActionListener {
   DialogCellBorder adaptee;

   DialogCellBorder_jTBL_actionAdapter(DialogCellBorder adaptee) {
     this.adaptee = adaptee;
   }
   public void actionPerformed(ActionEvent e) {
     adaptee.jTBL_actionPerformed(e);
   }
}
