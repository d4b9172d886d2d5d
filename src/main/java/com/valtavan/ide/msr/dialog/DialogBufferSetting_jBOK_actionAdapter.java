/*
 * Forwards OK button clicks to DialogBufferSetting.jBOK_actionPerformed, which closes only after
 * the buffer tree's checkData succeeds.
 */
package com.valtavan.ide.msr.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogBufferSetting_jBOK_actionAdapter implements ActionListener {
    DialogBufferSetting adaptee;

    DialogBufferSetting_jBOK_actionAdapter(DialogBufferSetting adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.jBOK_actionPerformed(e);
    }
}
