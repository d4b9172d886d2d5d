/*
 * Forwards the Cancel button's click to jBCancel_actionPerformed, which closes the dialog and
 * leaves option at cancel.
 */
package com.valtavan.ide.gex2.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogCalcGroup_jBCancel_actionAdapter implements
		ActionListener {
	DialogCalcGroup adaptee;

	DialogCalcGroup_jBCancel_actionAdapter(DialogCalcGroup adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBCancel_actionPerformed(e);
	}
}
