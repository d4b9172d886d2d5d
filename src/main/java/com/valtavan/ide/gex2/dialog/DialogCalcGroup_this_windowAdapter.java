/*
 * Routes the window-closing event to this_windowClosing and then close(), since the dialog's
 * default close does nothing.
 */
package com.valtavan.ide.gex2.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogCalcGroup_this_windowAdapter extends WindowAdapter {
	DialogCalcGroup adaptee;

	DialogCalcGroup_this_windowAdapter(DialogCalcGroup adaptee) {
		this.adaptee = adaptee;
	}

	public void windowClosing(WindowEvent e) {
		adaptee.this_windowClosing(e);
	}
}
