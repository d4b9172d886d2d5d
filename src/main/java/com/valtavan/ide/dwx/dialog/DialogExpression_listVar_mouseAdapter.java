/*
 * Passes each mouse click event to listVar_mouseClicked of the held DialogExpression, while
 * MouseAdapter's empty defaults ignore presses and releases.
 */
package com.valtavan.ide.dwx.dialog;

import java.awt.event.MouseEvent;

class DialogExpression_listVar_mouseAdapter extends java.awt.event.MouseAdapter {
    DialogExpression adaptee;

    DialogExpression_listVar_mouseAdapter(DialogExpression adaptee) {
        this.adaptee = adaptee;
    }
    public void mouseClicked(MouseEvent e) {
        adaptee.listVar_mouseClicked(e);
    }
}
