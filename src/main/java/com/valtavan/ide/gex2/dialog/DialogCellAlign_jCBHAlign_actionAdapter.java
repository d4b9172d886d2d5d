/*
 * Forwards each action of the horizontal alignment combo to the dialog, which then enables or
 * zeroes the indent.
 */
package com.valtavan.ide.gex2.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogCellAlign_jCBHAlign_actionAdapter implements ActionListener {
    DialogCellAlign adaptee;

    DialogCellAlign_jCBHAlign_actionAdapter(DialogCellAlign adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.jCBHAlign_actionPerformed(e);
    }
}
