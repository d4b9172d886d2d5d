/*
 * Forwards Cancel button events to jBCancel_actionPerformed, which saves the window size and
 * disposes the dialog, leaving option at CANCEL_OPTION.
 */
package com.valtavan.ide.dsm.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogTableColumns_jBCancel_actionAdapter implements ActionListener {
	DialogTableColumns adaptee;

	DialogTableColumns_jBCancel_actionAdapter(DialogTableColumns adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBCancel_actionPerformed(e);
	}
}
