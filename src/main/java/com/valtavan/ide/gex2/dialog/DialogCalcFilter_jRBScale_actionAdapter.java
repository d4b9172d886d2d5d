/*
 * Sends the scale radio button's action to the dialog, which enables the percentage spinner and
 * disables the count controls.
 */
package com.valtavan.ide.gex2.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogCalcFilter_jRBScale_actionAdapter implements ActionListener
{
  DialogCalcFilter adaptee;

  DialogCalcFilter_jRBScale_actionAdapter(DialogCalcFilter adaptee)
  {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e)
  {
    adaptee.jRBScale_actionPerformed(e);
  }
}
