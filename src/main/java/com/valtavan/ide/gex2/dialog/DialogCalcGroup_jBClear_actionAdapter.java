/*
 * Forwards the << button's click to jBClear_actionPerformed, which calls clearSelected to discard
 * all chosen columns.
 */
package com.valtavan.ide.gex2.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogCalcGroup_jBClear_actionAdapter implements
		ActionListener {
	DialogCalcGroup adaptee;

	DialogCalcGroup_jBClear_actionAdapter(DialogCalcGroup adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBClear_actionPerformed(e);
	}
}
