/*
 * Forwards Delete button events to jBDelete_actionPerformed, which removes every selected row from
 * the table; column choices of other rows stay unchanged.
 */
package com.valtavan.ide.dsm.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogTableColumns_jBDelete_actionAdapter implements ActionListener {
	DialogTableColumns adaptee;

	DialogTableColumns_jBDelete_actionAdapter(DialogTableColumns adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBDelete_actionPerformed(e);
	}
}
