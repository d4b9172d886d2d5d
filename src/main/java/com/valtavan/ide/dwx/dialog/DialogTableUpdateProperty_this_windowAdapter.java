/*
 * Relays only the window-closing event to this_windowClosing on the wrapped
 * DialogTableUpdateProperty; other window events keep WindowAdapter's empty handlers.
 */
package com.valtavan.ide.dwx.dialog;

import java.awt.event.WindowEvent;

class DialogTableUpdateProperty_this_windowAdapter extends
		java.awt.event.WindowAdapter {
	DialogTableUpdateProperty adaptee;

	DialogTableUpdateProperty_this_windowAdapter(DialogTableUpdateProperty adaptee) {
		this.adaptee = adaptee;
	}
	public void windowClosing(WindowEvent e) {
		adaptee.this_windowClosing(e);
	}
}
