/*
 * Forwards clicks of the dialog's OK button to its handler, which records OK as the option and
 * then closes the dialog.
 */
package com.valtavan.ide.gex2.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogCellAlign_jBOK_actionAdapter implements ActionListener {
    DialogCellAlign adaptee;

    DialogCellAlign_jBOK_actionAdapter(DialogCellAlign adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.jBOK_actionPerformed(e);
    }
}
