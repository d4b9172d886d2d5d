/*
 * Forwards only key-release events to DialogExpression.textSearch_keyReleased; key-press and
 * key-typed events are ignored by this adapter.
 */
package com.valtavan.ide.gex2.dialog;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class DialogExpression_textSearch_keyAdapter extends KeyAdapter {
   DialogExpression adaptee;

   DialogExpression_textSearch_keyAdapter(DialogExpression adaptee) {
     this.adaptee = adaptee;
   }
   public void keyReleased(KeyEvent e) {
     adaptee.textSearch_keyReleased(e);
   }
}
