/*
 * Forwards only mouse-click events to DialogExpression.listVar_mouseClicked; press, release and
 * other mouse callbacks stay empty.
 */
package com.valtavan.ide.gex2.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DialogExpression_listVar_mouseAdapter extends MouseAdapter {
   DialogExpression adaptee;

   DialogExpression_listVar_mouseAdapter(DialogExpression adaptee) {
     this.adaptee = adaptee;
   }
   public void mouseClicked(MouseEvent e) {
     adaptee.listVar_mouseClicked(e);
   }
}
