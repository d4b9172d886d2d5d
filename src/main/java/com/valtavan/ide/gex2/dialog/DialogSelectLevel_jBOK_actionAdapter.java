/*
 * Forwards OK button clicks to the dialog's handler, which accepts only when a level is selected.
 */
package com.valtavan.ide.gex2.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogSelectLevel_jBOK_actionAdapter implements ActionListener {
	DialogSelectLevel adaptee;

	DialogSelectLevel_jBOK_actionAdapter(DialogSelectLevel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBOK_actionPerformed(e);
	}
}
