/*
 * Forwards each key-release event to tableParam_keyReleased of the held DialogExpression, so key
 * presses and typed keys do nothing here.
 */
package com.valtavan.ide.dwx.dialog;

import java.awt.event.KeyEvent;

class DialogExpression_tableParam_keyAdapter extends java.awt.event.KeyAdapter {
    DialogExpression adaptee;

    DialogExpression_tableParam_keyAdapter(DialogExpression adaptee) {
        this.adaptee = adaptee;
    }
    public void keyReleased(KeyEvent e) {
        adaptee.tableParam_keyReleased(e);
    }
}
