/*
 * Passes every action event it receives, unchanged, to the jBOK_actionPerformed handler of the
 * DialogSeriesSQL given at construction.
 */
package com.valtavan.ide.dwx.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogSeriesSQL_jBOK_actionAdapter implements ActionListener
{
	DialogSeriesSQL adaptee;

	DialogSeriesSQL_jBOK_actionAdapter(DialogSeriesSQL adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.jBOK_actionPerformed(e);
	}
}
