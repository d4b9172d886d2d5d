/*
 * Forwards mouse clicks on the chosen list to listSelect_mouseClicked, where a left double click
 * removes the highlighted columns.
 */
package com.valtavan.ide.gex2.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DialogCalcGroup_listSelect_mouseAdapter extends
		MouseAdapter {
	DialogCalcGroup adaptee;

	DialogCalcGroup_listSelect_mouseAdapter(DialogCalcGroup adaptee) {
		this.adaptee = adaptee;
	}

	public void mouseClicked(MouseEvent e) {
		adaptee.listSelect_mouseClicked(e);
	}
}
