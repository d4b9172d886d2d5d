/*
 * Registered on the OK button of DialogSeriesConfig; forwards each action event to
 * jBOK_actionPerformed, which sets the OK option and closes.
 */
package com.valtavan.ide.dwx.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogSeriesConfig_jBOK_actionAdapter implements ActionListener
{
	DialogSeriesConfig adaptee;

	DialogSeriesConfig_jBOK_actionAdapter(DialogSeriesConfig adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.jBOK_actionPerformed(e);
	}
}
