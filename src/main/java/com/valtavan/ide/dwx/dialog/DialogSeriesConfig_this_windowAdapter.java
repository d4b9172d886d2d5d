/*
 * DialogSeriesConfig sets DO_NOTHING_ON_CLOSE, so this adapter closes it by forwarding
 * windowClosing to this_windowClosing, leaving the option at cancel.
 */
package com.valtavan.ide.dwx.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogSeriesConfig_this_windowAdapter extends WindowAdapter
{
	DialogSeriesConfig adaptee;

	DialogSeriesConfig_this_windowAdapter(DialogSeriesConfig adaptee)
	{
		this.adaptee = adaptee;
	}

	public void windowClosing(WindowEvent e)
	{
		adaptee.this_windowClosing(e);
	}
}
