/*
 * Forwards OK clicks to jBOK_actionPerformed of the held DialogGroupEnum, which checks the column
 * and the name before closing.
 */
package com.valtavan.ide.gex2.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogGroupEnum_jBOK_actionAdapter implements ActionListener
{
  DialogGroupEnum adaptee;

  DialogGroupEnum_jBOK_actionAdapter(DialogGroupEnum adaptee)
  {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e)
  {
    adaptee.jBOK_actionPerformed(e);
  }
}
