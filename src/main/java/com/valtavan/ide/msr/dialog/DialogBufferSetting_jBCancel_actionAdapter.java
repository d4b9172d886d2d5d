/*
 * Forwards Cancel button clicks to DialogBufferSetting.jBCancel_actionPerformed, which closes the
 * dialog and leaves its option at cancel.
 */
package com.valtavan.ide.msr.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogBufferSetting_jBCancel_actionAdapter implements ActionListener {
    DialogBufferSetting adaptee;

    DialogBufferSetting_jBCancel_actionAdapter(DialogBufferSetting adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.jBCancel_actionPerformed(e);
    }
}
