/*
 * Forwards every action event directly to jBOK_actionPerformed on the DialogTableUpdateProperty
 * held in the adaptee field.
 */
package com.valtavan.ide.dwx.dialog;

import java.awt.event.ActionEvent;

class DialogTableUpdateProperty_jBOK_actionAdapter implements
		java.awt.event.ActionListener {
	DialogTableUpdateProperty adaptee;

	DialogTableUpdateProperty_jBOK_actionAdapter(
			DialogTableUpdateProperty adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.jBOK_actionPerformed(e);
	}
}
