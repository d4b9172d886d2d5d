/*
 * Sends the window-closing event to the dialog, which handles it like Cancel because the default
 * close operation does nothing.
 */
package com.valtavan.ide.gex2.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogCalcFilter_this_windowAdapter extends WindowAdapter
{
  DialogCalcFilter adaptee;

  DialogCalcFilter_this_windowAdapter(DialogCalcFilter adaptee)
  {
    this.adaptee = adaptee;
  }

  public void windowClosing(WindowEvent e)
  {
    adaptee.this_windowClosing(e);
  }
}
