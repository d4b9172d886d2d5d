/*
 * Forwards only mouse-press events to DialogExpression.tableParam_mousePressed; click, release and
 * other mouse callbacks stay empty.
 */
package com.valtavan.ide.gex2.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DialogExpression_tableParam_mouseAdapter extends MouseAdapter {
   DialogExpression adaptee;

   DialogExpression_tableParam_mouseAdapter(DialogExpression adaptee) {
     this.adaptee = adaptee;
   }
   public void mousePressed(MouseEvent e) {
     adaptee.tableParam_mousePressed(e);
   }
}
