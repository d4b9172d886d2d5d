/*
 * Passes every action event it receives, unchanged, to the jBCancel_actionPerformed handler of the
 * DialogSeriesSQL given at construction.
 */
package com.valtavan.ide.dwx.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogSeriesSQL_jBCancel_actionAdapter implements ActionListener
{
	DialogSeriesSQL adaptee;

	DialogSeriesSQL_jBCancel_actionAdapter(DialogSeriesSQL adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.jBCancel_actionPerformed(e);
	}
}
