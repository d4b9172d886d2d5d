/*
 * Forwards the close-box event to this_windowClosing, which disposes the dialog and leaves its
 * option unchanged.
 */
package com.valtavan.ide.dwx.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

//DialogRowProperty_this_windowAdapter.java
class DialogRowProperty_this_windowAdapter extends WindowAdapter {
	  DialogRowProperty adaptee;

	  DialogRowProperty_this_windowAdapter(DialogRowProperty adaptee) {
		    this.adaptee = adaptee;
		  }
		  public void windowClosing(WindowEvent e) {
		    adaptee.this_windowClosing(e);
		  }

}
