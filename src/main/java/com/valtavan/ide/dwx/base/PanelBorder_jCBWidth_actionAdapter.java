/*
 * Forwards action events from the editable jCBWidth to PanelBorder.jCBWidth_actionPerformed, which
 * falls back to width 0.75 on a non-Number item.
 */
package com.valtavan.ide.dwx.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelBorder_jCBWidth_actionAdapter
  implements ActionListener
{
  PanelBorder adaptee;

  PanelBorder_jCBWidth_actionAdapter(PanelBorder adaptee)
  {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    this.adaptee.jCBWidth_actionPerformed(e);
  }
}
