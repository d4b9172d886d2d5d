/*
 * Forwards Close button clicks to DialogConvert.jBClose_actionPerformed, which closes the dialog
 * without converting anything.
 */
package com.valtavan.ide.msr.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogConvert_jBClose_actionAdapter implements ActionListener {
    DialogConvert adaptee;
    DialogConvert_jBClose_actionAdapter(DialogConvert adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.jBClose_actionPerformed(e);
    }
}
