/*
 * Forwards only mouse-click events to DialogExpression.listFunc_mouseClicked; press, release and
 * other mouse callbacks stay empty.
 */
package com.valtavan.ide.gex2.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DialogExpression_listFunc_mouseAdapter extends MouseAdapter {
   DialogExpression adaptee;

   DialogExpression_listFunc_mouseAdapter(DialogExpression adaptee) {
     this.adaptee = adaptee;
   }
   public void mouseClicked(MouseEvent e) {
     adaptee.listFunc_mouseClicked(e);
   }
}
