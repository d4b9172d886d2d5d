/*
 * Forwards each OK button click to DialogDfxUpdateProperty.jBOK_actionPerformed, which validates
 * the input and closes the dialog with OK.
 */
package com.valtavan.ide.dwx.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogDfxUpdateProperty_jBOK_actionAdapter implements ActionListener {
	DialogDfxUpdateProperty adaptee;

	DialogDfxUpdateProperty_jBOK_actionAdapter(DialogDfxUpdateProperty adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.jBOK_actionPerformed(e);
	}
}
