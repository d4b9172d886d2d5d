/*
 * Forwards the add button's action to PanelGDimSql.jBDimAdd_actionPerformed, which appends a row
 * for the first unused dimension.
 */
package com.valtavan.ide.msr.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelGDimSql_jBDimAdd_actionAdapter implements ActionListener {
	PanelGDimSql adaptee;

	PanelGDimSql_jBDimAdd_actionAdapter(PanelGDimSql adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBDimAdd_actionPerformed(e);
	}
}
