/*
 * Forwards OK button clicks to the dialog's jBOK_actionPerformed, which records OK_OPTION and
 * disposes the row property dialog.
 */
package com.valtavan.ide.dwx.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

//DialogRowProperty_jBOK_actionAdapter.java
class DialogRowProperty_jBOK_actionAdapter implements  ActionListener {
	  DialogRowProperty adaptee;

	  DialogRowProperty_jBOK_actionAdapter(DialogRowProperty adaptee) {
		    this.adaptee = adaptee;
		  }
		  public void actionPerformed(ActionEvent e) {
		    adaptee.jBOK_actionPerformed(e);
		  }

}
