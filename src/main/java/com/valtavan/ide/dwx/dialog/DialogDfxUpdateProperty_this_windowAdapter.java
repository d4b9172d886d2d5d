/*
 * Sends the window close button to DialogDfxUpdateProperty.this_windowClosing, so closing the
 * window behaves like Cancel.
 */
package com.valtavan.ide.dwx.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogDfxUpdateProperty_this_windowAdapter extends WindowAdapter {
	DialogDfxUpdateProperty adaptee;

	DialogDfxUpdateProperty_this_windowAdapter(DialogDfxUpdateProperty adaptee) {
		this.adaptee = adaptee;
	}
	public void windowClosing(WindowEvent e) {
		adaptee.this_windowClosing(e);
	}
}
