/*
 * Forwards OK button events to jBOK_actionPerformed, which sets OK_OPTION and closes only when
 * every row names both a table and a column.
 */
package com.valtavan.ide.dsm.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogTableColumns_jBOK_actionAdapter implements ActionListener {
	DialogTableColumns adaptee;

	DialogTableColumns_jBOK_actionAdapter(DialogTableColumns adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBOK_actionPerformed(e);
	}
}
