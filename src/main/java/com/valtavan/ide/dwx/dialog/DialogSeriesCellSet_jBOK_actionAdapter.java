/*
 * Passes every action event it receives, unchanged, to the jBOK_actionPerformed handler of the
 * DialogSeriesCellSet given at construction.
 */
package com.valtavan.ide.dwx.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogSeriesCellSet_jBOK_actionAdapter implements ActionListener
{
	DialogSeriesCellSet adaptee;

	DialogSeriesCellSet_jBOK_actionAdapter(DialogSeriesCellSet adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.jBOK_actionPerformed(e);
	}
}
