/*
 * Forwards the > button's click to jBAdd_actionPerformed, which copies highlighted available
 * columns into the chosen list.
 */
package com.valtavan.ide.gex2.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogCalcGroup_jBAdd_actionAdapter implements
		ActionListener {
	DialogCalcGroup adaptee;

	DialogCalcGroup_jBAdd_actionAdapter(DialogCalcGroup adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBAdd_actionPerformed(e);
	}
}
