/*
 * Forwards action events from jTBNone to PanelBorder.jTBNone_actionPerformed, which resets six
 * border fields to one shared default and redraws.
 */
package com.valtavan.ide.dwx.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelBorder_jTBNone_actionAdapter
  implements ActionListener
{
  PanelBorder adaptee;

  PanelBorder_jTBNone_actionAdapter(PanelBorder adaptee)
  {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    this.adaptee.jTBNone_actionPerformed(e);
  }
}
