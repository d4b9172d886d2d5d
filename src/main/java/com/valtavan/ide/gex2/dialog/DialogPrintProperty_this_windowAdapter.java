/*
 * Only window-closing events reach DialogPrintProperty.this_windowClosing; WindowAdapter leaves
 * every other window callback as a no-op.
 */
package com.valtavan.ide.gex2.dialog;

import java.awt.event.WindowEvent;

class DialogPrintProperty_this_windowAdapter extends java.awt.event.WindowAdapter
{
  DialogPrintProperty adaptee;

  DialogPrintProperty_this_windowAdapter(DialogPrintProperty adaptee)
  {
    this.adaptee = adaptee;
  }
  public void windowClosing(WindowEvent e)
  {
    adaptee.this_windowClosing(e);
  }
}
