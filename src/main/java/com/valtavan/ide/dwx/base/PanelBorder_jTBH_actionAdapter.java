/*
 * Forwards action events from jTBH to PanelBorder.jTBH_actionPerformed, which toggles BH against
 * the current setting and redraws the sample.
 */
package com.valtavan.ide.dwx.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelBorder_jTBH_actionAdapter
  implements ActionListener
{
  PanelBorder adaptee;

  PanelBorder_jTBH_actionAdapter(PanelBorder adaptee)
  {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    this.adaptee.jTBH_actionPerformed(e);
  }
}
