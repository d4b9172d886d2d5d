/*
 * Routes every action event unchanged to jCBTable_actionPerformed on the DialogTableUpdateProperty
 * passed to the constructor, adding no filtering.
 */
package com.valtavan.ide.dwx.dialog;

import java.awt.event.ActionEvent;

class DialogTableUpdateProperty_jCBTable_actionAdapter implements
		java.awt.event.ActionListener {
	DialogTableUpdateProperty adaptee;

	DialogTableUpdateProperty_jCBTable_actionAdapter(
			DialogTableUpdateProperty adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.jCBTable_actionPerformed(e);
	}
}
