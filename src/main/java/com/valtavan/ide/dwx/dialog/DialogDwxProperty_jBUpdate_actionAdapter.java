/*
 * Forwards each Configure button click to DialogDwxProperty.jBUpdate_actionPerformed, which opens
 * the sub-dialog for the selected type.
 */
package com.valtavan.ide.dwx.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogDwxProperty_jBUpdate_actionAdapter implements ActionListener {
	DialogDwxProperty adaptee;

	DialogDwxProperty_jBUpdate_actionAdapter(DialogDwxProperty adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.jBUpdate_actionPerformed(e);
	}
}
