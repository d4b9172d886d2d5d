/*
 * Forwards mouse clicks on the available list to listAvailable_mouseClicked, where a left double
 * click adds the highlighted columns.
 */
package com.valtavan.ide.gex2.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DialogCalcGroup_listAvailable_mouseAdapter extends
		MouseAdapter {
	DialogCalcGroup adaptee;

	DialogCalcGroup_listAvailable_mouseAdapter(DialogCalcGroup adaptee) {
		this.adaptee = adaptee;
	}

	public void mouseClicked(MouseEvent e) {
		adaptee.listAvailable_mouseClicked(e);
	}
}
