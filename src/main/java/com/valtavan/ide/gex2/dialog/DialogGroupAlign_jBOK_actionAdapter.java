/*
 * Forwards OK clicks to jBOK_actionPerformed of the held DialogGroupAlign, which validates the
 * column before closing.
 */
package com.valtavan.ide.gex2.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogGroupAlign_jBOK_actionAdapter implements ActionListener
{
  DialogGroupAlign adaptee;

  DialogGroupAlign_jBOK_actionAdapter(DialogGroupAlign adaptee)
  {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e)
  {
    adaptee.jBOK_actionPerformed(e);
  }
}
