/*
 * Forwards the < button's click to jBDelete_actionPerformed, which removes the highlighted entries
 * from the chosen list.
 */
package com.valtavan.ide.gex2.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogCalcGroup_jBDelete_actionAdapter implements
		ActionListener {
	DialogCalcGroup adaptee;

	DialogCalcGroup_jBDelete_actionAdapter(DialogCalcGroup adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBDelete_actionPerformed(e);
	}
}
