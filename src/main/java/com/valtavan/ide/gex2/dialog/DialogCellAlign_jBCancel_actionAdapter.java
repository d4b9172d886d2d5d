/*
 * Forwards clicks of the dialog's Cancel button to its handler, which closes the dialog without
 * setting option to OK.
 */
package com.valtavan.ide.gex2.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogCellAlign_jBCancel_actionAdapter implements ActionListener {
    DialogCellAlign adaptee;

    DialogCellAlign_jBCancel_actionAdapter(DialogCellAlign adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.jBCancel_actionPerformed(e);
    }
}
