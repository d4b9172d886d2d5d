/*
 * Routes every action event it receives, unchanged, to jRBPortrait_actionPerformed on the
 * DialogPrintSetup passed to its constructor.
 */
package com.valtavan.ide.gex2.print;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogPrintSetup_jRBPortrait_actionAdapter implements ActionListener {
	DialogPrintSetup adaptee;

	DialogPrintSetup_jRBPortrait_actionAdapter(DialogPrintSetup adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jRBPortrait_actionPerformed(e);
	}
}
