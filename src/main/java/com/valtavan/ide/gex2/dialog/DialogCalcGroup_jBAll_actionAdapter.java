/*
 * Forwards the >> button's click to jBAll_actionPerformed, which replaces the chosen list with
 * every available column.
 */
package com.valtavan.ide.gex2.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogCalcGroup_jBAll_actionAdapter implements
		ActionListener {
	DialogCalcGroup adaptee;

	DialogCalcGroup_jBAll_actionAdapter(DialogCalcGroup adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBAll_actionPerformed(e);
	}
}
