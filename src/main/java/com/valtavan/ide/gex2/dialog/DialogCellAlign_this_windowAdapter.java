/*
 * Forwards window-closing events to the dialog, so closing the window acts the same as pressing
 * Cancel.
 */
package com.valtavan.ide.gex2.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogCellAlign_this_windowAdapter extends WindowAdapter {
    DialogCellAlign adaptee;
    DialogCellAlign_this_windowAdapter(DialogCellAlign adaptee) {
        this.adaptee = adaptee;
    }
    public void windowClosing(WindowEvent e) {
        adaptee.this_windowClosing(e);
    }
}
