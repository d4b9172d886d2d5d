/*
 * Hands window-closing events to this_windowClosing; the dialog uses DO_NOTHING_ON_CLOSE, so this
 * adapter alone disposes it, keeping CANCEL_OPTION.
 */
package com.valtavan.ide.dsm.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogTableColumns_this_windowAdapter extends WindowAdapter {
	DialogTableColumns adaptee;

	DialogTableColumns_this_windowAdapter(DialogTableColumns adaptee) {
		this.adaptee = adaptee;
	}

	public void windowClosing(WindowEvent e) {
		adaptee.this_windowClosing(e);
	}
}
