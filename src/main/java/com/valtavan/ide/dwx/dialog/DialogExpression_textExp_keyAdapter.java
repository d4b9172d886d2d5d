/*
 * Forwards each key-release event to textExp_keyReleased of the held DialogExpression, so key
 * presses and typed keys do nothing here.
 */
package com.valtavan.ide.dwx.dialog;

import java.awt.event.KeyEvent;

class DialogExpression_textExp_keyAdapter extends java.awt.event.KeyAdapter {
    DialogExpression adaptee;

    DialogExpression_textExp_keyAdapter(DialogExpression adaptee) {
        this.adaptee = adaptee;
    }
    public void keyReleased(KeyEvent e) {
        adaptee.textExp_keyReleased(e);
    }
}
