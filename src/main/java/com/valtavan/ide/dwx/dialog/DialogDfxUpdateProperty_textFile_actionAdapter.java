/*
 * Forwards an action in the path field (Enter) to
 * DialogDfxUpdateProperty.textFile_actionPerformed, reloading parameter names from the typed path.
 */
package com.valtavan.ide.dwx.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogDfxUpdateProperty_textFile_actionAdapter implements ActionListener {
	DialogDfxUpdateProperty adaptee;

	DialogDfxUpdateProperty_textFile_actionAdapter(DialogDfxUpdateProperty adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.textFile_actionPerformed(e);
	}
}
