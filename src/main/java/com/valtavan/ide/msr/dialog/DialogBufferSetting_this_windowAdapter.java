/*
 * Forwards the window close request to this_windowClosing, because the dialog sets
 * DO_NOTHING_ON_CLOSE and closes itself.
 */
package com.valtavan.ide.msr.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogBufferSetting_this_windowAdapter extends WindowAdapter {
    DialogBufferSetting adaptee;

    DialogBufferSetting_this_windowAdapter(DialogBufferSetting adaptee) {
        this.adaptee = adaptee;
    }

    public void windowClosing(WindowEvent e) {
        adaptee.this_windowClosing(e);
    }
}
