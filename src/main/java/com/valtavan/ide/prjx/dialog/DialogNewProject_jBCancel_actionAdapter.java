/*
 * Forwards the Cancel button's action event to the dialog's cancel handler, which closes it
 * without confirming.
 */
package com.valtavan.ide.prjx.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogNewProject_jBCancel_actionAdapter implements
		ActionListener {
	DialogNewProject adaptee;

	DialogNewProject_jBCancel_actionAdapter(DialogNewProject adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBCancel_actionPerformed(e);
	}
}
