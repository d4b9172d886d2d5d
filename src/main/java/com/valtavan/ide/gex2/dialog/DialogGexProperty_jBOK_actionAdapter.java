/*
 * Forwards each action event it receives to the jBOK_actionPerformed method of the
 * DialogGexProperty it was built with.
 */
package com.valtavan.ide.gex2.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogGexProperty_jBOK_actionAdapter implements ActionListener {
   DialogGexProperty adaptee;

   DialogGexProperty_jBOK_actionAdapter(DialogGexProperty adaptee) {
     this.adaptee = adaptee;
   }
   public void actionPerformed(ActionEvent e) {
     adaptee.jBOK_actionPerformed(e);
   }
}
