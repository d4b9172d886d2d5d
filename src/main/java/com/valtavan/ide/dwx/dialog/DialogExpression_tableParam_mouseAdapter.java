/*
 * Forwards each mouse-press event to tableParam_mousePressed of the held DialogExpression, while
 * clicks and releases fall to MouseAdapter's empty defaults.
 */
package com.valtavan.ide.dwx.dialog;

import java.awt.event.MouseEvent;

class DialogExpression_tableParam_mouseAdapter extends java.awt.event.MouseAdapter {
    DialogExpression adaptee;

    DialogExpression_tableParam_mouseAdapter(DialogExpression adaptee) {
        this.adaptee = adaptee;
    }
    public void mousePressed(MouseEvent e) {
        adaptee.tableParam_mousePressed(e);
    }
}
