/*
 * Forwards each key-release event to textSearch_keyReleased of the held DialogExpression, so key
 * presses and typed keys do nothing here.
 */
package com.valtavan.ide.dwx.dialog;

import java.awt.event.KeyEvent;

class DialogExpression_textSearch_keyAdapter extends java.awt.event.KeyAdapter {
    DialogExpression adaptee;

    DialogExpression_textSearch_keyAdapter(DialogExpression adaptee) {
        this.adaptee = adaptee;
    }
    public void keyReleased(KeyEvent e) {
        adaptee.textSearch_keyReleased(e);
    }
}
