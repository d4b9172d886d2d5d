/*
 * Forwards action events from jCBInputStyle to PanelBorder.jCBInputStyle_actionPerformed, which
 * returns at once while suppressInputStyleEvent is set.
 */
package com.valtavan.ide.dwx.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelBorder_jCBInputStyle_actionAdapter
  implements ActionListener
{
  PanelBorder adaptee;

  PanelBorder_jCBInputStyle_actionAdapter(PanelBorder adaptee)
  {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    this.adaptee.jCBInputStyle_actionPerformed(e);
  }
}
