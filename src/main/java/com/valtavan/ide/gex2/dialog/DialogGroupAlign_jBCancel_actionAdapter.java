/*
 * Forwards Cancel clicks to jBCancel_actionPerformed of the DialogGroupAlign it holds, which
 * closes the dialog with option unchanged.
 */
package com.valtavan.ide.gex2.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogGroupAlign_jBCancel_actionAdapter implements ActionListener
{
  DialogGroupAlign adaptee;

  DialogGroupAlign_jBCancel_actionAdapter(DialogGroupAlign adaptee)
  {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e)
  {
    adaptee.jBCancel_actionPerformed(e);
  }
}
