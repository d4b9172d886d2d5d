/*
 * Forwards only key-release events to DialogExpression.textExp_keyReleased; key-press and
 * key-typed events are ignored here.
 */
package com.valtavan.ide.gex2.dialog;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class DialogExpression_textExp_keyAdapter extends KeyAdapter {
   DialogExpression adaptee;

   DialogExpression_textExp_keyAdapter(DialogExpression adaptee) {
     this.adaptee = adaptee;
   }
   public void keyReleased(KeyEvent e) {
     adaptee.textExp_keyReleased(e);
   }
}
