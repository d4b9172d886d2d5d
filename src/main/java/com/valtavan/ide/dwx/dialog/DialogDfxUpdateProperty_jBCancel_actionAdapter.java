/*
 * Forwards each Cancel button click to DialogDfxUpdateProperty.jBCancel_actionPerformed, which
 * closes the dialog leaving its option as cancel.
 */
package com.valtavan.ide.dwx.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogDfxUpdateProperty_jBCancel_actionAdapter implements ActionListener {
	DialogDfxUpdateProperty adaptee;

	DialogDfxUpdateProperty_jBCancel_actionAdapter(DialogDfxUpdateProperty adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.jBCancel_actionPerformed(e);
	}
}
