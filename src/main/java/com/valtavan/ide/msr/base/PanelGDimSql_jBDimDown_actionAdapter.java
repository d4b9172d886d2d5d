/*
 * Forwards the down button's action to PanelGDimSql.jBDimDown_actionPerformed, which shifts the
 * selected row down one place.
 */
package com.valtavan.ide.msr.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelGDimSql_jBDimDown_actionAdapter implements ActionListener {
	PanelGDimSql adaptee;

	PanelGDimSql_jBDimDown_actionAdapter(PanelGDimSql adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBDimDown_actionPerformed(e);
	}
}
