/*
 * Attached to the sort expression field of DialogSeriesConfig; forwards every mouse click to
 * textSort_mouseClicked, which reacts only to left double-clicks.
 */
package com.valtavan.ide.dwx.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DialogSeriesConfig_textSort_mouseAdapter extends MouseAdapter
{
	DialogSeriesConfig adaptee;

	DialogSeriesConfig_textSort_mouseAdapter(DialogSeriesConfig adaptee)
	{
		this.adaptee = adaptee;
	}

	public void mouseClicked(MouseEvent e)
	{
		adaptee.textSort_mouseClicked(e);
	}
}
