/*
 * Forwards action events from jTBB to PanelBorder.jTBB_actionPerformed, which toggles BB against
 * the current setting and redraws the sample.
 */
package com.valtavan.ide.dwx.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelBorder_jTBB_actionAdapter
  implements ActionListener
{
  PanelBorder adaptee;

  PanelBorder_jTBB_actionAdapter(PanelBorder adaptee)
  {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    this.adaptee.jTBB_actionPerformed(e);
  }
}
