/*
 * Forwards type combo box actions to DialogDwxProperty.jCBTypes_actionPerformed, which resets the
 * update property unless loading is set.
 */
package com.valtavan.ide.dwx.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogDwxProperty_jCBTypes_actionAdapter implements ActionListener {
	DialogDwxProperty adaptee;

	DialogDwxProperty_jCBTypes_actionAdapter(DialogDwxProperty adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.jCBTypes_actionPerformed(e);
	}
}
