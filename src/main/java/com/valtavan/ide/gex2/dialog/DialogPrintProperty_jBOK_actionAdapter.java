/*
 * Passes every action event it receives straight to jBOK_actionPerformed on the
 * DialogPrintProperty supplied to the constructor, without filtering.
 */
package com.valtavan.ide.gex2.dialog;

import java.awt.event.ActionEvent;

class DialogPrintProperty_jBOK_actionAdapter implements java.awt.event.ActionListener
{
  DialogPrintProperty adaptee;

  DialogPrintProperty_jBOK_actionAdapter(DialogPrintProperty adaptee)
  {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e)
  {
    adaptee.jBOK_actionPerformed(e);
  }
}
