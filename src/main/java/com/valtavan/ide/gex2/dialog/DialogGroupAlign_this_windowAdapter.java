/*
 * Sends the title-bar close of the held DialogGroupAlign to its this_windowClosing, so that close
 * goes through closeDialog.
 */
package com.valtavan.ide.gex2.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogGroupAlign_this_windowAdapter extends WindowAdapter
{
  DialogGroupAlign adaptee;

  DialogGroupAlign_this_windowAdapter(DialogGroupAlign adaptee)
  {
    this.adaptee = adaptee;
  }

  public void windowClosing(WindowEvent e)
  {
    adaptee.this_windowClosing(e);
  }
}
