/*
 * Forwards the up button's action to PanelGDimSql.jBDimUp_actionPerformed, which shifts the
 * selected row up one place.
 */
package com.valtavan.ide.msr.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelGDimSql_jBDimUp_actionAdapter implements ActionListener {
	PanelGDimSql adaptee;

	PanelGDimSql_jBDimUp_actionAdapter(PanelGDimSql adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBDimUp_actionPerformed(e);
	}
}
