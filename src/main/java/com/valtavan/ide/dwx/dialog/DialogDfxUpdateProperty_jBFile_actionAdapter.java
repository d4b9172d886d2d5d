/*
 * Forwards each Select button click to DialogDfxUpdateProperty.jBFile_actionPerformed, which picks
 * a file and reloads its parameter names.
 */
package com.valtavan.ide.dwx.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogDfxUpdateProperty_jBFile_actionAdapter implements ActionListener {
	DialogDfxUpdateProperty adaptee;

	DialogDfxUpdateProperty_jBFile_actionAdapter(DialogDfxUpdateProperty adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.jBFile_actionPerformed(e);
	}
}
