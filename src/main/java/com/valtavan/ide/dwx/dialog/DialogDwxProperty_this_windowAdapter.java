/*
 * Sends the window close button to DialogDwxProperty.this_windowClosing, so closing the window
 * behaves like Cancel.
 */
package com.valtavan.ide.dwx.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogDwxProperty_this_windowAdapter extends WindowAdapter {
	DialogDwxProperty adaptee;

	DialogDwxProperty_this_windowAdapter(DialogDwxProperty adaptee) {
		this.adaptee = adaptee;
	}
	public void windowClosing(WindowEvent e) {
		adaptee.this_windowClosing(e);
	}
}
