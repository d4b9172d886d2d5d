/*
 * Forwards only mouse releases on jCBWidth to PanelBorder.jCBWidth_mouseReleased; MouseAdapter
 * leaves every other mouse event empty.
 */
package com.valtavan.ide.dwx.base;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PanelBorder_jCBWidth_mouseAdapter extends MouseAdapter
{
  PanelBorder adaptee;

  PanelBorder_jCBWidth_mouseAdapter(PanelBorder adaptee)
  {
    this.adaptee = adaptee;
  }

  public void mouseReleased(MouseEvent e) {
    this.adaptee.jCBWidth_mouseReleased(e);
  }
}
