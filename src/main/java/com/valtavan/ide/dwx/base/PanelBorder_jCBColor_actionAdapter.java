/*
 * Forwards action events from jCBColor to PanelBorder.jCBColor_actionPerformed, which copies the
 * chosen color into the current line setting.
 */
package com.valtavan.ide.dwx.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelBorder_jCBColor_actionAdapter
  implements ActionListener
{
  PanelBorder adaptee;

  PanelBorder_jCBColor_actionAdapter(PanelBorder adaptee)
  {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    this.adaptee.jCBColor_actionPerformed(e);
  }
}
