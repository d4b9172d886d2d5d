/*
 * Passes each mouse click event to listFunc_mouseClicked of the held DialogExpression, while
 * MouseAdapter's empty defaults ignore presses and releases.
 */
package com.valtavan.ide.dwx.dialog;

import java.awt.event.MouseEvent;

class DialogExpression_listFunc_mouseAdapter extends java.awt.event.MouseAdapter {
    DialogExpression adaptee;

    DialogExpression_listFunc_mouseAdapter(DialogExpression adaptee) {
        this.adaptee = adaptee;
    }
    public void mouseClicked(MouseEvent e) {
        adaptee.listFunc_mouseClicked(e);
    }
}
