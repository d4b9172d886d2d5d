/*
 * Passes every action event it receives, unchanged, to the jBName_actionPerformed handler of the
 * DialogSeriesCellSet given at construction.
 */
package com.valtavan.ide.dwx.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogSeriesCellSet_jBName_actionAdapter implements ActionListener
{
	DialogSeriesCellSet adaptee;

	DialogSeriesCellSet_jBName_actionAdapter(DialogSeriesCellSet adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.jBName_actionPerformed(e);
	}
}
