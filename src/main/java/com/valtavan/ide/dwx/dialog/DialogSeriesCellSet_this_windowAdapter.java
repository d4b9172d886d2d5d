/*
 * Passes each window-closing event it receives to the this_windowClosing handler of the
 * DialogSeriesCellSet given at construction.
 */
package com.valtavan.ide.dwx.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogSeriesCellSet_this_windowAdapter extends WindowAdapter
{
	DialogSeriesCellSet adaptee;

	DialogSeriesCellSet_this_windowAdapter(DialogSeriesCellSet adaptee)
	{
		this.adaptee = adaptee;
	}

	public void windowClosing(WindowEvent e)
	{
		adaptee.this_windowClosing(e);
	}
}
