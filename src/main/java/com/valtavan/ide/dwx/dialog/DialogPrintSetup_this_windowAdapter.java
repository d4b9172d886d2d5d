/*
 * Forwards a DialogPrintSetup's window-closing event to its this_windowClosing method, so that
 * dialog decides itself how closing is handled.
 */
package com.valtavan.ide.dwx.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

//DialogPrintSetup_this_windowAdapter.java
class DialogPrintSetup_this_windowAdapter extends  WindowAdapter {
	  DialogPrintSetup adaptee;

	  DialogPrintSetup_this_windowAdapter(DialogPrintSetup adaptee) {
		    this.adaptee = adaptee;
		  }
		  public void windowClosing(WindowEvent e) {
		    adaptee.this_windowClosing(e);
		  }

}
