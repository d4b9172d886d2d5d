/*
 * Forwards Add button clicks to DialogConvert.jBAdd_actionPerformed, which appends one row to the
 * file table.
 */
package com.valtavan.ide.msr.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogConvert_jBAdd_actionAdapter implements ActionListener {
    DialogConvert adaptee;
    DialogConvert_jBAdd_actionAdapter(DialogConvert adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.jBAdd_actionPerformed(e);
    }
}
