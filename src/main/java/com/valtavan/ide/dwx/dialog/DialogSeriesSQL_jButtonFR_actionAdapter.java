/*
 * Hands each action event to jButtonFR_actionPerformed of the wrapped DialogSeriesSQL; a null
 * adaptee would make every event throw NullPointerException.
 */
package com.valtavan.ide.dwx.dialog;

import java.awt.event.ActionEvent;

class DialogSeriesSQL_jButtonFR_actionAdapter implements
		java.awt.event.ActionListener {
	DialogSeriesSQL adaptee;

	DialogSeriesSQL_jButtonFR_actionAdapter(DialogSeriesSQL adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.jButtonFR_actionPerformed(e);
	}
}
