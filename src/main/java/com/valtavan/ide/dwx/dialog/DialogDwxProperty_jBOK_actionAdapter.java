/*
 * Forwards each OK button click to DialogDwxProperty.jBOK_actionPerformed, which sets the option
 * to OK and closes.
 */
package com.valtavan.ide.dwx.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogDwxProperty_jBOK_actionAdapter implements ActionListener {
	DialogDwxProperty adaptee;

	DialogDwxProperty_jBOK_actionAdapter(DialogDwxProperty adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.jBOK_actionPerformed(e);
	}
}
