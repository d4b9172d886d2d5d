/*
 * Forwards action events from jTBL to PanelBorder.jTBL_actionPerformed, which toggles BL against
 * the current setting and redraws the sample.
 */
package com.valtavan.ide.dwx.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelBorder_jTBL_actionAdapter
  implements ActionListener
{
  PanelBorder adaptee;

  PanelBorder_jTBL_actionAdapter(PanelBorder adaptee)
  {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    this.adaptee.jTBL_actionPerformed(e);
  }
}
