/*
 * Forwards Cancel button clicks to the dialog's handler, which closes it without changing its
 * option.
 */
package com.valtavan.ide.gex2.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogSelectLevel_jBCancel_actionAdapter implements ActionListener {
	DialogSelectLevel adaptee;

	DialogSelectLevel_jBCancel_actionAdapter(DialogSelectLevel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBCancel_actionPerformed(e);
	}
}
