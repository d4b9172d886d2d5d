/*
 * Forwards the Controls button's action event to jBControls_actionPerformed on the
 * DialogScanLicense it was built with.
 */
package com.valtavan.ide.manager.lic;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogScanLicense_jBControls_actionAdapter implements ActionListener {
	private DialogScanLicense adaptee;

	DialogScanLicense_jBControls_actionAdapter(DialogScanLicense adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBControls_actionPerformed(e);
	}
}
