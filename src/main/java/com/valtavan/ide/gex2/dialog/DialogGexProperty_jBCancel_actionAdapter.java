/*
 * Forwards each action event it receives to the jBCancel_actionPerformed method of the
 * DialogGexProperty it was built with.
 */
package com.valtavan.ide.gex2.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogGexProperty_jBCancel_actionAdapter implements ActionListener {
   DialogGexProperty adaptee;

   DialogGexProperty_jBCancel_actionAdapter(DialogGexProperty adaptee) {
     this.adaptee = adaptee;
   }
   public void actionPerformed(ActionEvent e) {
     adaptee.jBCancel_actionPerformed(e);
   }
}
