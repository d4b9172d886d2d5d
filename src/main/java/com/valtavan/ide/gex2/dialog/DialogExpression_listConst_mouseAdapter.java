/*
 * Forwards only mouse-click events to DialogExpression.listConst_mouseClicked; press, release and
 * other mouse callbacks stay empty.
 */
package com.valtavan.ide.gex2.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DialogExpression_listConst_mouseAdapter extends MouseAdapter {
   DialogExpression adaptee;

   DialogExpression_listConst_mouseAdapter(DialogExpression adaptee) {
     this.adaptee = adaptee;
   }
   public void mouseClicked(MouseEvent e) {
     adaptee.listConst_mouseClicked(e);
   }
}
