/*
 * Forwards the window-closing event to this_windowClosing of the held DialogExpression, and all
 * other window events use WindowAdapter's empty defaults.
 */
package com.valtavan.ide.dwx.dialog;

import java.awt.event.WindowEvent;

class DialogExpression_this_windowAdapter extends java.awt.event.WindowAdapter {
    DialogExpression adaptee;

    DialogExpression_this_windowAdapter(DialogExpression adaptee) {
        this.adaptee = adaptee;
    }
    public void windowClosing(WindowEvent e) {
        adaptee.this_windowClosing(e);
    }
}
