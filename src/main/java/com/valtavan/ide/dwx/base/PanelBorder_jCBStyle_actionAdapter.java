/*
 * Forwards action events from jCBStyle to PanelBorder.jCBStyle_actionPerformed, which writes the
 * selected style into the current line setting.
 */
package com.valtavan.ide.dwx.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelBorder_jCBStyle_actionAdapter
  implements ActionListener
{
  PanelBorder adaptee;

  PanelBorder_jCBStyle_actionAdapter(PanelBorder adaptee)
  {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    this.adaptee.jCBStyle_actionPerformed(e);
  }
}
