/*
 * Sends the title-bar close of the held DialogGroupEnum to its this_windowClosing, so it goes
 * through closeDialog.
 */
package com.valtavan.ide.gex2.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogGroupEnum_this_windowAdapter extends WindowAdapter
{
  DialogGroupEnum adaptee;

  DialogGroupEnum_this_windowAdapter(DialogGroupEnum adaptee)
  {
    this.adaptee = adaptee;
  }

  public void windowClosing(WindowEvent e)
  {
    adaptee.this_windowClosing(e);
  }
}
