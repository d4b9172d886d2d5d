/*
 * Forwards Delete button clicks to DialogConvert.jBDelete_actionPerformed, which removes the table
 * rows currently selected.
 */
package com.valtavan.ide.msr.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogConvert_jBDelete_actionAdapter implements ActionListener {
    DialogConvert adaptee;
    DialogConvert_jBDelete_actionAdapter(DialogConvert adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.jBDelete_actionPerformed(e);
    }
}
