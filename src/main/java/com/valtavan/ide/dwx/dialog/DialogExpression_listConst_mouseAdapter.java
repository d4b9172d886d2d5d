/*
 * Forwards each mouseClicked event to the adaptee's listConst_mouseClicked; other mouse events
 * keep MouseAdapter's empty defaults.
 */
package com.valtavan.ide.dwx.dialog;

import java.awt.event.MouseEvent;

class DialogExpression_listConst_mouseAdapter extends java.awt.event.MouseAdapter {
    DialogExpression adaptee;

    DialogExpression_listConst_mouseAdapter(DialogExpression adaptee) {
        this.adaptee = adaptee;
    }

    public void mouseClicked(MouseEvent e) {
        adaptee.listConst_mouseClicked(e);
    }
}
