/*
 * Sends the count radio button's action to the dialog, which re-enables the count spinner and
 * disables the scale controls.
 */
package com.valtavan.ide.gex2.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogCalcFilter_jRBCount_actionAdapter implements ActionListener
{
  DialogCalcFilter adaptee;

  DialogCalcFilter_jRBCount_actionAdapter(DialogCalcFilter adaptee)
  {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e)
  {
    adaptee.jRBCount_actionPerformed(e);
  }
}
