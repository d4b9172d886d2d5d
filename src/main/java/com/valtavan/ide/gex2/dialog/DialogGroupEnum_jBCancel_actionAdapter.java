/*
 * Forwards Cancel clicks to jBCancel_actionPerformed of the held DialogGroupEnum, which closes the
 * dialog with option unchanged.
 */
package com.valtavan.ide.gex2.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogGroupEnum_jBCancel_actionAdapter implements ActionListener
{
  DialogGroupEnum adaptee;

  DialogGroupEnum_jBCancel_actionAdapter(DialogGroupEnum adaptee)
  {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e)
  {
    adaptee.jBCancel_actionPerformed(e);
  }
}
