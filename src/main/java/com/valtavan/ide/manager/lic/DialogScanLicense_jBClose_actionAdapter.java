/*
 * Forwards the Close button's action event to jBClose_actionPerformed on the DialogScanLicense it
 * was built with.
 */
package com.valtavan.ide.manager.lic;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogScanLicense_jBClose_actionAdapter implements ActionListener {
	private DialogScanLicense adaptee;

	DialogScanLicense_jBClose_actionAdapter(DialogScanLicense adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBClose_actionPerformed(e);
	}
}
