/*
 * Registered on the Cancel button of DialogSeriesConfig; passes each action event to
 * jBCancel_actionPerformed, which closes without setting the OK option.
 */
package com.valtavan.ide.dwx.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogSeriesConfig_jBCancel_actionAdapter implements ActionListener
{
	DialogSeriesConfig adaptee;

	DialogSeriesConfig_jBCancel_actionAdapter(DialogSeriesConfig adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.jBCancel_actionPerformed(e);
	}
}
