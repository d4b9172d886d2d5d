/*
 * Relays action events to jRBLandscape_actionPerformed on the stored DialogPrintProperty; the
 * adaptee is fixed once the constructor runs.
 */
package com.valtavan.ide.gex2.dialog;

import java.awt.event.ActionEvent;

class DialogPrintProperty_jRBLandscape_actionAdapter implements java.awt.event.ActionListener
{
  DialogPrintProperty adaptee;

  DialogPrintProperty_jRBLandscape_actionAdapter(DialogPrintProperty adaptee)
  {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e)
  {
    adaptee.jRBLandscape_actionPerformed(e);
  }
}
