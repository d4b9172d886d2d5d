/*
 * Relays action events to jRBPortrait_actionPerformed on the stored DialogPrintProperty, so the
 * handling logic lives in that dialog class.
 */
package com.valtavan.ide.gex2.dialog;

import java.awt.event.ActionEvent;

class DialogPrintProperty_jRBPortrait_actionAdapter implements java.awt.event.ActionListener
{
  DialogPrintProperty adaptee;

  DialogPrintProperty_jRBPortrait_actionAdapter(DialogPrintProperty adaptee)
  {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e)
  {
    adaptee.jRBPortrait_actionPerformed(e);
  }
}
