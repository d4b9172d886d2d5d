/*
 * Sends the OK button's action event to the dialog's jBOK_actionPerformed, which records OK_OPTION
 * and then closes the dialog.
 */
package com.valtavan.ide.gex2.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogCalcFilter_jBOK_actionAdapter implements ActionListener
{
  DialogCalcFilter adaptee;

  DialogCalcFilter_jBOK_actionAdapter(DialogCalcFilter adaptee)
  {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e)
  {
    adaptee.jBOK_actionPerformed(e);
  }
}
