/*
 * Registered on the Edit button of DialogSeriesConfig; hands each action event to
 * jBEdit_actionPerformed, which opens the sub-dialog for the selected type.
 */
package com.valtavan.ide.dwx.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogSeriesConfig_jBEdit_actionAdapter implements ActionListener
{
	DialogSeriesConfig adaptee;

	DialogSeriesConfig_jBEdit_actionAdapter(DialogSeriesConfig adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.jBEdit_actionPerformed(e);
	}
}
