/*
 * Forwards each mouse-press event to textExp_mousePressed of the held DialogExpression, while
 * clicks and releases fall to MouseAdapter's empty defaults.
 */
package com.valtavan.ide.dwx.dialog;

import java.awt.event.MouseEvent;

class DialogExpression_textExp_mouseAdapter extends java.awt.event.MouseAdapter {
    DialogExpression adaptee;

    DialogExpression_textExp_mouseAdapter(DialogExpression adaptee) {
        this.adaptee = adaptee;
    }
    public void mousePressed(MouseEvent e) {
        adaptee.textExp_mousePressed(e);
    }
}
