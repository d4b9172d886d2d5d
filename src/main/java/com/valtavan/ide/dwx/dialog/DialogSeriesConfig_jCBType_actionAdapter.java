/*
 * Listens to the type combo of DialogSeriesConfig and forwards each action event to
 * jCBType_actionPerformed, which enables or disables the Edit button.
 */
package com.valtavan.ide.dwx.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogSeriesConfig_jCBType_actionAdapter implements ActionListener
{
	DialogSeriesConfig adaptee;

	DialogSeriesConfig_jCBType_actionAdapter(DialogSeriesConfig adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.jCBType_actionPerformed(e);
	}
}
