/*
 * Sends the Cancel button's action event to the dialog's jBCancel_actionPerformed, which closes
 * the dialog with option still CANCEL_OPTION.
 */
package com.valtavan.ide.gex2.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogCalcFilter_jBCancel_actionAdapter implements ActionListener
{
  DialogCalcFilter adaptee;

  DialogCalcFilter_jBCancel_actionAdapter(DialogCalcFilter adaptee)
  {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e)
  {
    adaptee.jBCancel_actionPerformed(e);
  }
}
