/*
 * Forwards clicks on the target "..." button to DialogConvert.jBTar_actionPerformed, which opens a
 * directory chooser.
 */
package com.valtavan.ide.msr.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogConvert_jBTar_actionAdapter implements ActionListener {
    DialogConvert adaptee;
    DialogConvert_jBTar_actionAdapter(DialogConvert adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.jBTar_actionPerformed(e);
    }
}
