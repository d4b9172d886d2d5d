/*
 * Forwards Cancel button clicks to the dialog's jBCancel_actionPerformed, which records
 * CANCEL_OPTION and disposes the row property dialog.
 */
package com.valtavan.ide.dwx.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

//DialogRowProperty_jBCancel_actionAdapter.java
class DialogRowProperty_jBCancel_actionAdapter implements  ActionListener {
	  DialogRowProperty adaptee;

	  DialogRowProperty_jBCancel_actionAdapter(DialogRowProperty adaptee) {
		    this.adaptee = adaptee;
		  }
		  public void actionPerformed(ActionEvent e) {
		    adaptee.jBCancel_actionPerformed(e);
		  }
}
