/*
 * Forwards the delete button's action to PanelGDimSql.jBDimDel_actionPerformed, which deletes the
 * table's selected rows.
 */
package com.valtavan.ide.msr.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelGDimSql_jBDimDel_actionAdapter implements ActionListener {
	PanelGDimSql adaptee;

	PanelGDimSql_jBDimDel_actionAdapter(PanelGDimSql adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBDimDel_actionPerformed(e);
	}
}
