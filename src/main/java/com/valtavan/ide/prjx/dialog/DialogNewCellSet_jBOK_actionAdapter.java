/*
 * Forwards the OK button's action event to the dialog's OK handler, which marks it confirmed and
 * closes.
 */
package com.valtavan.ide.prjx.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogNewCellSet_jBOK_actionAdapter implements ActionListener
{
  DialogNewCellSet adaptee;

  DialogNewCellSet_jBOK_actionAdapter(DialogNewCellSet adaptee)
  {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e)
  {
    adaptee.jBOK_actionPerformed(e);
  }
}
