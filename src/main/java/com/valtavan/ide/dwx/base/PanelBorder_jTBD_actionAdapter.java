/*
 * Forwards action events from jTBD to PanelBorder.jTBD_actionPerformed, which toggles BD and
 * redraws, though redrawDemo only updates that button's bevel.
 */
package com.valtavan.ide.dwx.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelBorder_jTBD_actionAdapter
  implements ActionListener
{
  PanelBorder adaptee;

  PanelBorder_jTBD_actionAdapter(PanelBorder adaptee)
  {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    this.adaptee.jTBD_actionPerformed(e);
  }
}
