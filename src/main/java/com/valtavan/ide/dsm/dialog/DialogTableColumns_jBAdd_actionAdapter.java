/*
 * Forwards each action event from the dialog's Add button to
 * DialogTableColumns.jBAdd_actionPerformed, which appends one empty row to the column table.
 */
package com.valtavan.ide.dsm.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogTableColumns_jBAdd_actionAdapter implements ActionListener {
	DialogTableColumns adaptee;

	DialogTableColumns_jBAdd_actionAdapter(DialogTableColumns adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBAdd_actionPerformed(e);
	}
}
