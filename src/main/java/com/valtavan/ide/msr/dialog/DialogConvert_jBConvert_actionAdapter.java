/*
 * Forwards Convert button clicks to DialogConvert.jBConvert_actionPerformed, which converts every
 * listed file and shows the report.
 */
package com.valtavan.ide.msr.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogConvert_jBConvert_actionAdapter implements ActionListener {
    DialogConvert adaptee;
    DialogConvert_jBConvert_actionAdapter(DialogConvert adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.jBConvert_actionPerformed(e);
    }
}
